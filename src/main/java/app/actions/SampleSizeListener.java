/*
 * Runs once the image header is known and picks a power-of-two sample size. Any image whose longer
 * side is 3200 px or more is decoded with that side between 1600 and 3200 px.
 */
package app.actions;

import android.graphics.ImageDecoder;
import kotlin.jvm.internal.Intrinsics;

/** Подбирает sample size (степень двойки) по большей стороне изображения. */
public final class SampleSizeListener implements ImageDecoder.OnHeaderDecodedListener {

    @Override
    public final void onHeaderDecoded(android.graphics.ImageDecoder dec, android.graphics.ImageDecoder.ImageInfo info, android.graphics.ImageDecoder.Source source) {
        Intrinsics.checkNotNullParameter(dec, "dec");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(source, "<unused var>");
        dec.setAllocator(1);
        int sample = 1;
        // Keeps doubling while dim/(2·sample) is at least 1600. For a 5000 px side, 5000/2=2500
        // continues to sample 2, then 5000/4=1250 stops, so the image decodes at about 2500 px.
        while (true) {
            int dim = Math.max(info.getSize().getWidth(), info.getSize().getHeight());
            int doubled = sample * 2;
            if (dim / doubled < 1600) {
                break;
            } else {
                sample = doubled;
            }
        }
        dec.setTargetSampleSize(sample);
    }
}
