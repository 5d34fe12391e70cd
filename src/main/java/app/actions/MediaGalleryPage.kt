/*
 * Shows a three-column grid of image tiles in mode 0 or video tiles in mode 1. onResume makes sure
 * the read permission is held, then starts a background thread that loads the media list. The UI
 * thread stores the result in allItems, and applyFilter derives items from it by folder and order.
 * Each draw scrolls the window to the selected tile and calls loadVisibleThumbs, which fetches
 * missing thumbnails on another thread; the UI thread merges them into bitmapCache and redraws.
 * Keys move the selection and open a viewer or player, and cancel opens an options list that
 * filters, re-sorts or reloads.
 */
package app.actions

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import app.launcher.BaseKeyHandler
import app.launcher.KeyCode
import app.launcher.KioskManager
import app.launcher.OptionItem
import app.launcher.OptionList
import app.launcher.SceneRenderer
import app.launcher.TextMetrics
import app.launcher.ThemePalette
import com.belnovio.launcher.MainActivity

/**
 * Сетка галереи — фото или видео, общий код для обоих режимов
 * через mode.
 */
internal class MediaGalleryPage(host: MainActivity, val mode: Int) : BaseKeyHandler(host) {

    private val columnCount = 3
    /**
     * Full loaded list; items is always derived from it by applyFilter and is never loaded
     * directly.
     */
    @JvmField var allItems: List<CallRecord> = emptyList()
    @JvmField var items: List<CallRecord> = emptyList()      // после фильтра
    /**
     * Thumbnails keyed by uri; worker results are merged into it only on the UI thread.
     */
    @JvmField val bitmapCache = HashMap<Uri, Bitmap>()

    // Фильтр по папке; null — все файлы.
    @JvmField var albumFilter: String? = null
    /**
     * When true, items is the filtered list in reversed loaded order.
     */
    @JvmField var oldestFirst: Boolean = false
    @JvmField var selectedIndex = 0
    /**
     * Index of the top visible row; draw moves it so the selected row stays inside the window.
     */
    private var firstRow = 0
    /**
     * Set once the permission is held, so later onResume calls return at once and draw stops
     * showing the loading text.
     */
    @JvmField var loadStarted = false
    /**
     * Allows only one thumbnail thread at a time; it is cleared on the UI thread when a batch is
     * handed back.
     */
    @JvmField var loadingThumbs = false
    /**
     * Volatile because worker threads read it to stop early; once it is false, a finished list
     * load is dropped and the thumbnail loop stops.
     */
    @Volatile @JvmField var running = true

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val selectionPaint = Paint().apply { style = Paint.Style.STROKE; isAntiAlias = true }
    @JvmField val videoMode = mode == 1

    override fun getOkLabel(): String? =
        if (items.isEmpty()) null else "Открыть"
    override fun getActionLabel(): String = "Опции"
    /**
     * Example: no folder filter in photo mode, 12 items and the fifth one selected gives "Галерея
     * 5/12".
     */
    override fun getHeaderTitle(): String =
        if (items.isEmpty()) (albumFilter ?: defaultTitle())
                else "${albumFilter ?: defaultTitle()} ${selectedIndex + 1}/${items.size}"

    private fun defaultTitle(): String = if (mode == 0) "Галерея" else "Видео"

    /**
     * From API 33 on, the per-media permission for the current mode is checked; older versions
     * check storage read. If the permission is still missing after the direct grant attempt, a
     * request with code 8 is made and loading waits for a later onResume.
     */
    override fun onResume() {
        if (loadStarted) return
        val perm =
            if (Build.VERSION.SDK_INT >= 33)
                if (videoMode) Manifest.permission.READ_MEDIA_VIDEO
                else           Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
        // Сначала пробуем выдать разрешение сами, не вышло — спрашиваем пользователя.
        if (host.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
            KioskManager.grantRequiredPermissions(host)
            if (host.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                host.requestPermissions(arrayOf(perm), 8)
                return
            }
        }
        // Set before the thread starts so that a second onResume cannot start another load.
        loadStarted = true
        Thread { loadAppsWorker() }.start()
    }

    /**
     * Runs off the UI thread. The list is swapped in on the UI thread, and selection and scroll
     * are reset before filtering so that indexes from the old list do not carry over.
     */
    private fun loadAppsWorker() {
        val list = TelephonyMediaUtils.queryMediaList(host, videoMode) as List<CallRecord>
        if (!running) return
        host.runOnUiThread {
            allItems = list
            selectedIndex = 0
            firstRow = 0
            applyFilter()
            refresh()
        }
    }

    /** allItems → items с фильтром albumFilter и выбранной сортировкой. */
    fun applyFilter() {
        val name = albumFilter
        val filtered = if (name == null) allItems else allItems.filter { it.folder == name }
        // Only the loaded order is reversed; the sort option labels the unreversed order as newest
        // first.
        items = if (oldestFirst) filtered.reversed() else filtered
        // Keeps the selection inside the new list, and an empty list gives 0. Example:
        // selectedIndex 9 after filtering down to 4 items becomes 3.
        selectedIndex = selectedIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))
        firstRow = 0
    }

    /**
     * Collects the uris of up to six rows that are not cached yet, starting at the top visible
     * row. Example: firstRow 2 skips 6 items and checks the next 18.
     */
    fun loadVisibleThumbs() {
        if (loadingThumbs) return
        val startIdx = firstRow * columnCount
        val pending = items.asSequence()
            .drop(startIdx).take(columnCount * 6)
            .map { it.uri }.filter { !bitmapCache.containsKey(it) }
            .toList()
        // No thread is started when nothing is missing, so redraws with a full cache add no work.
        if (pending.isEmpty()) return
        loadingThumbs = true
        Thread { loadThumbnailsWorker(pending) }.start()
    }

    /**
     * Fills a private map so that bitmapCache changes only on the UI thread. Videos use size 256
     * and photos 192. A uri whose thumbnail comes back null stays uncached and is requested again
     * on later draws.
     */
    private fun loadThumbnailsWorker(uris: List<Uri>) {
        val fresh = HashMap<Uri, Bitmap>()
        val t = if (videoMode) 256 else 192
        for (uri in uris) {
            if (!running) return
            val b = if (videoMode)
                SystemServices.loadVideoThumbnail(host.contentResolver, uri, t)
            else
                SystemServices.loadMediaThumbnail(host.contentResolver, uri, t)
            if (b != null) fresh[uri] = b
        }
        host.runOnUiThread {
            loadingThumbs = false
            // The view is redrawn only when something arrived; otherwise the flag is just cleared.
            if (fresh.isNotEmpty()) {
                bitmapCache.putAll(fresh)
                refresh()
            }
        }
    }

    override fun draw(c: Canvas, r: RectF, t: TextMetrics) {
        // Before loading starts this shows the loading text. After loading, an empty list shows
        // the no-media text with a hint line one title height below it.
        if (items.isEmpty()) {
            val tp = ThemePalette.createTextPaintDefaults(t.smallTextSize, 0,
                Paint.Align.CENTER, 2)
            SceneRenderer.drawText(c,
                if (loadStarted) if (videoMode) "Нет видео" else "Нет фото" else "Загрузка…",
                r.centerX(), r.centerY(), tp)
            if (loadStarted) {
                val sub = ThemePalette.createTextPaintDefaults(t.mediumTextSize, 0,
                    Paint.Align.CENTER, 2)
                SceneRenderer.drawText(c,
                    if (videoMode) "Видео — в папку Movies" else "Снимки камеры и картинки",
                    r.centerX(), r.centerY() + t.titleTextSize, sub)
            }
            return
        }
        // The gap is two spacings, placed around and between cells, so three cells and four gaps
        // fill the width. Example: width 300 and spacing 5 give g 10, cellSize (300 − 40) / 3 ≈
        // 86.7 and rowStep ≈ 96.7.
        val g = t.spacing * 2f
        val cellSize = (r.width() - g * (columnCount + 1)) / columnCount
        val avail = r.height() - g
        val rowStep = cellSize + g
        // At least one row is used even when the area is shorter than one cell.
        val visRows = maxOf(1, (avail / rowStep).toInt())

        // Скролл держит выделение в окне.
        val selRow = selectedIndex / columnCount
        // Example: with visRows 3 and firstRow 0, a selection in row 4 moves firstRow to 2.
        if (selRow < firstRow) firstRow = selRow
        if (selRow >= firstRow + visRows) firstRow = selRow - visRows + 1
        loadVisibleThumbs()

        // 0..visRows draws one extra row so that a partly visible bottom row still appears; cells
        // starting below r.bottom are skipped.
        for (row in 0..visRows) {
            for (col in 0 until columnCount) {
                val idx = (firstRow + row) * columnCount + col
                // The last row may be short, so indexes past the end are skipped.
                val call = items.getOrNull(idx) ?: continue
                val cx = r.left + g + col * rowStep
                val cy = r.top + g + row * rowStep
                if (cy > r.bottom) continue
                val cell = RectF(cx, cy, cx + cellSize, cy + cellSize)
                val bmp = bitmapCache[call.uri]
                if (bmp != null && !bmp.isRecycled) {
                    // Center-crops the bitmap to a square and scales it into the cell.
                    val side = minOf(bmp.width, bmp.height)
                    val sx = (bmp.width - side) / 2
                    val sy = (bmp.height - side) / 2
                    c.drawBitmap(bmp, Rect(sx, sy, sx + side, sy + side), cell, bitmapPaint)
                } else {
                    // Without a usable thumbnail the tile is a plain square in the accent color.
                    val fillPaint = ThemePalette.fillPaint
                    fillPaint.color = ThemePalette.accentColor
                    c.drawRect(cell, fillPaint)
                }
                if (videoMode) {
                    // Нижняя затемнённая полоска под длительность
                    val stripH = t.mediumTextSize + g
                    val labelBg = Paint().apply { color = 0x99000000.toInt() }
                    c.drawRect(cell.left, cell.bottom - stripH, cell.right, cell.bottom, labelBg)
                    // Длительность по правому краю плитки
                    val tp = ThemePalette.createTextPaint(t.mediumTextSize, Color.WHITE,
                        Paint.Align.RIGHT)
                    c.drawText(TelephonyMediaUtils.formatHms(call.duration),
                        cell.right - t.spacing, cell.bottom - t.spacing * 1.2f, tp)
                    // Иконка ▶ у левого края полоски
                    val triSize = cellSize * 0.12f
                    // The triangle points right, is centered vertically in the strip and sits one
                    // gap plus its own size from the left edge.
                    val cx2 = cell.left + g + triSize
                    val cy2 = cell.bottom - stripH / 2f
                    val tri = Path().apply {
                        moveTo(cx2 - triSize * 0.6f, cy2 - triSize * 0.7f)
                        lineTo(cx2 + triSize * 0.7f, cy2)
                        lineTo(cx2 - triSize * 0.6f, cy2 + triSize * 0.7f)
                        close()
                    }
                    val triPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
                    c.drawPath(tri, triPaint)
                }
                // The selection frame sits one spacing outside the cell, and its color depends on
                // night mode.
                if (idx == selectedIndex) {
                    selectionPaint.color =
                        if (ThemePalette.nightMode) 0xFF2F6FD6.toInt()
                        else ThemePalette.textColor
                    selectionPaint.strokeWidth = t.spacing * 1.5f
                    c.drawRect(cell.left - t.spacing, cell.top - t.spacing,
                               cell.right + t.spacing, cell.bottom + t.spacing, selectionPaint)
                }
            }
        }
    }

    /**
     * Stops the workers, recycles every cached thumbnail and empties the cache; draw skips any
     * bitmap that is already recycled.
     */
    override fun onClose() { running = false; bitmapCache.values.forEach { it.recycle() }; bitmapCache.clear() }

    /**
     * With no items, every key goes to the base handler. Movement clamps at the list ends instead
     * of wrapping. Example: 10 items, selection 8 and down give min(11, 9) = 9.
     */
    override fun onKey(code: KeyCode, longPress: Boolean): Boolean {
        if (items.isEmpty()) return super.onKey(code, longPress)
        val n = items.size
        val cols = columnCount
        when (code) {
            KeyCode.RIGHT, KeyCode.D6 -> { selectedIndex = (selectedIndex + 1).coerceAtMost(n - 1); refresh() }
            KeyCode.LEFT, KeyCode.D4  -> { selectedIndex = (selectedIndex - 1).coerceAtLeast(0); refresh() }
            KeyCode.DOWN, KeyCode.D8  -> { selectedIndex = (selectedIndex + cols).coerceAtMost(n - 1); refresh() }
            KeyCode.UP, KeyCode.D2    -> { selectedIndex = (selectedIndex - cols).coerceAtLeast(0); refresh() }
            // Only a short press opens anything: mode 0 opens the photo viewer at the selection,
            // and any other mode opens the video player.
            KeyCode.OK, KeyCode.D5 -> if (!longPress) when (mode) {
                // Фото открываются в просмотрщике
                0 -> { val start = selectedIndex; if (items.isNotEmpty()) host.openScreen(PhotoViewer(host, items, start, false)) }
                // Видео уходит плееру приложения
                else -> { val i = selectedIndex; if (items.isNotEmpty()) host.openScreen(VideoPlayer(i, host, items)) }
            }
            else -> return super.onKey(code, longPress)
        }
        return true
    }

    override fun onAction() {
        // Counts files per folder name across all loaded items, not only the filtered ones, with
        // the largest folders first, for the folder picker.
        val sources = allItems.groupingBy { it.folder }.eachCount()
            .map { (name, n) -> name to n }.sortedByDescending { it.second }
        val anyHere = items.isNotEmpty()
        val top = buildList<OptionItem> {
            // Слайд-шоу — только в режиме фото.
            if (anyHere) when (mode) {
                // Opens the same viewer as a plain open, with the last argument set to true.
                0 -> add(OptionItem("Слайд-шоу", "с выбранного снимка", null, null, {
                    host.openScreen(PhotoViewer(host, items, selectedIndex, true))
                }, 0))
            }
        }
        // The reload entry reuses the list worker, which resets selection and scroll when it
        // finishes.
        val options = top + listOf(
            OptionItem("Папка", albumFilter ?: "все", null, null, {
                val choices = listOf(OptionItem("все", null, null, null, {
                    albumFilter = null
                    applyFilter()
                    refresh()
                }, 0)) + sources.map { (name, count) ->
                    OptionItem(name, count.toString(), null, null, {
                        albumFilter = name
                        applyFilter()
                        refresh()
                    }, 0)
                }
                // "все" clears the filter, and each folder entry shows its file count and sets the
                // filter to that name.
                host.openScreen(OptionList(host, "Папка", choices, false))
            }, 0),
            OptionItem("Сортировка", if (oldestFirst) "старые сверху" else "новые сверху", null, null, {
                oldestFirst = !oldestFirst
                applyFilter()
                refresh()
            }, 0),
            OptionItem("Обновить", "найти новые файлы", null, null, {
                Thread { loadAppsWorker() }.start()
            }, 0)
        )
        host.openScreen(OptionList(host, "Опции", options, false))
    }
}
