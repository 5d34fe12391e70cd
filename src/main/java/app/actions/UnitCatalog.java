/*
 * Defines the static catalogue for a unit converter. Each MenuSection pairs a Russian category
 * title and a short hint with that category's units. Each unit is a NamedAction, and most are
 * built from a label plus a decimal string factor. Within a section, the unit whose factor is "1"
 * is the reference the others are measured in: metre, kilogram, litre, square metre, metre per
 * second, second, byte, pascal, kilometre per litre and Celsius. Fahrenheit, Kelvin and litres per
 * 100 km are not plain multiples of their reference, so they get explicit pairs of operation
 * objects instead of a factor.
 */
package app.actions;

import java.math.BigDecimal;
import java.util.List;

/** Справочник единиц измерения: категория → список единиц. */
public abstract class UnitCatalog {
    /**
     * Factors are kept as decimal strings and are exact where the unit's definition is exact: inch
     * 0.0254, pound 0.45359237, US gallon 3.785411784. The ratio of two factors relates the units,
     * e.g. mile over kilometre is 1609.344 / 1000 = 1.609344, and the mpg factor 0.425143707 is
     * 1.609344 / 3.785411784 km per litre. The km/h factor (1/3.6) and the knot factor (1852/3600)
     * repeat, so they are cut at 32 digits. A month is fixed at 30 days and a year at 365 days.
     * Kelvin is an offset (K = °C + 273.15) and l/100 km is a reciprocal (8 l/100 km is 12.5
     * km/l), so neither fits a single factor.
     */
    public static final List units = kotlin.collections.CollectionsKt.listOf(new MenuSection[]{
            new MenuSection("Длина", "м, км, дюймы, мили…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("мм", "0.001"),
                TelephonyMediaUtils.createAmount("см", "0.01"),
                TelephonyMediaUtils.createAmount("м", "1"),
                TelephonyMediaUtils.createAmount("км", "1000"),
                TelephonyMediaUtils.createAmount("дюйм", "0.0254"),
                TelephonyMediaUtils.createAmount("фут", "0.3048"),
                TelephonyMediaUtils.createAmount("ярд", "0.9144"),
                TelephonyMediaUtils.createAmount("миля", "1609.344"),
                TelephonyMediaUtils.createAmount("морская миля", "1852"),
                TelephonyMediaUtils.createAmount("аршин", "0.7112"),
                TelephonyMediaUtils.createAmount("верста", "1066.8"),
            })),
            new MenuSection("Вес", "г, кг, фунты, пуды…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("мг", "0.000001"),
                TelephonyMediaUtils.createAmount("г", "0.001"),
                TelephonyMediaUtils.createAmount("кг", "1"),
                TelephonyMediaUtils.createAmount("центнер", "100"),
                TelephonyMediaUtils.createAmount("тонна", "1000"),
                TelephonyMediaUtils.createAmount("унция", "0.028349523125"),
                TelephonyMediaUtils.createAmount("фунт", "0.45359237"),
                TelephonyMediaUtils.createAmount("пуд", "16.3804964"),
                TelephonyMediaUtils.createAmount("карат", "0.0002"),
            })),
            new MenuSection("Объём", "л, мл, галлоны, ложки…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("мл", "0.001"),
                TelephonyMediaUtils.createAmount("л", "1"),
                TelephonyMediaUtils.createAmount("куб. м", "1000"),
                TelephonyMediaUtils.createAmount("ч. ложка", "0.005"),
                TelephonyMediaUtils.createAmount("ст. ложка", "0.015"),
                TelephonyMediaUtils.createAmount("стакан", "0.25"),
                TelephonyMediaUtils.createAmount("ведро", "12"),
                TelephonyMediaUtils.createAmount("баррель", "158.987294928"),
                TelephonyMediaUtils.createAmount("галлон США", "3.785411784"),
                TelephonyMediaUtils.createAmount("пинта США", "0.473176473"),
            })),
            new MenuSection("Температура", "Цельсий, Фаренгейт, Кельвин", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("Цельсий", "1"),
                new NamedAction("Фаренгейт",
                    new ActionHandler(17),
                    new ActionHandler(18)),
                new NamedAction("Кельвин",
                    new DecimalOperation(new BigDecimal("-273.15"),
                        BigDecimal.ONE, 0),
                    new DecimalOperation(BigDecimal.ONE,
                        new BigDecimal("-273.15"), 1)),
            })),
            new MenuSection("Площадь", "кв. м, сотки, гектары…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("кв. см", "0.0001"),
                TelephonyMediaUtils.createAmount("кв. м", "1"),
                TelephonyMediaUtils.createAmount("сотка", "100"),
                TelephonyMediaUtils.createAmount("гектар", "10000"),
                TelephonyMediaUtils.createAmount("кв. км", "1000000"),
                TelephonyMediaUtils.createAmount("кв. фут", "0.09290304"),
                TelephonyMediaUtils.createAmount("акр", "4046.8564224"),
            })),
            new MenuSection("Скорость", "км/ч, м/с, узлы…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("км/ч", "0.27777777777777777777777777777778"),
                TelephonyMediaUtils.createAmount("м/с", "1"),
                TelephonyMediaUtils.createAmount("миль/ч", "0.44704"),
                TelephonyMediaUtils.createAmount("узел", "0.51444444444444444444444444444444"),
            })),
            new MenuSection("Время", "секунды … годы", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("сек", "1"),
                TelephonyMediaUtils.createAmount("мин", "60"),
                TelephonyMediaUtils.createAmount("час", "3600"),
                TelephonyMediaUtils.createAmount("сутки", "86400"),
                TelephonyMediaUtils.createAmount("неделя", "604800"),
                TelephonyMediaUtils.createAmount("месяц (30 дн)", "2592000"),
                TelephonyMediaUtils.createAmount("год (365 дн)", "31536000"),
            })),
            new MenuSection("Данные", "байты, МБ, ГБ…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("бит", "0.125"),
                TelephonyMediaUtils.createAmount("байт", "1"),
                TelephonyMediaUtils.createAmount("КБ", "1024"),
                TelephonyMediaUtils.createAmount("МБ", "1048576"),
                TelephonyMediaUtils.createAmount("ГБ", "1073741824"),
                TelephonyMediaUtils.createAmount("ТБ", "1099511627776"),
            })),
            new MenuSection("Давление", "мм рт. ст., атм, бар…", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("мм рт. ст.", "133.322387415"),
                TelephonyMediaUtils.createAmount("атм", "101325"),
                TelephonyMediaUtils.createAmount("бар", "100000"),
                TelephonyMediaUtils.createAmount("кПа", "1000"),
                TelephonyMediaUtils.createAmount("Па", "1"),
                TelephonyMediaUtils.createAmount("psi", "6894.757293168"),
            })),
            new MenuSection("Расход топлива", "л/100 км, км/л, mpg", kotlin.collections.CollectionsKt.listOf(new NamedAction[]{
                TelephonyMediaUtils.createAmount("км/л", "1"),
                new NamedAction("л/100 км",
                    new ActionHandler(19),
                    new ActionHandler(20)),
                TelephonyMediaUtils.createAmount("миль/галлон США", "0.425143707"),
            })),
    });
}
