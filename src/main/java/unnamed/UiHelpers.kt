/*
 * Bridges callers that pass plain values to Compose. Colours travel as the Long form of
 * Color.value, text sizes as the packed bits of a TextUnit, and dimensions as dp floats. Each
 * object is stateless, holding constants or @JvmStatic functions that rebuild the Compose types.
 * The composable wrappers forward to material3 or foundation, and many of them accept parameters
 * they do not use.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date

/*
 * Helpers that the decompiled Java screens call with plain values (colours and text sizes as their
 * packed longs, sizes in dp as floats), handing on to real Compose.
 */

private fun color(value: Long) = Color(value.toULong())

/**
 * Each ARGB literal passes through argb(), so these hold Color value bits that color() can read
 * back unchanged.
 */
object Palette {
    @JvmField val TEXT = 0xFF1B1B1FL.argb()
    @JvmField val MUTED = 0xFF6B6B75L.argb()
    @JvmField val ACCENT = 0xFF2E6BD9L.argb()
    @JvmField val PRIMARY = 0xFF1F5FC4L.argb()
    @JvmField val SECONDARY = 0xFF3C8D5AL.argb()
    @JvmField val FAVORITE = 0xFFD99A00L.argb()
}

/**
 * toInt keeps the low 32 ARGB bits, Color(Int) packs them as an sRGB colour, and toLong keeps that
 * packed form bit for bit.
 */
private fun Long.argb(): Long = Color(toInt()).value.toLong()

object ColorFactory {
    // The conversion the Palette uses, for callers with their own ARGB values.
    @JvmStatic fun fromArgb(argb: Long): Long = argb.argb()
}

object UiColors {
    @JvmField val BLACK = Color.Black.value.toLong()
    @JvmField val WHITE = Color.White.value.toLong()
    /**
     * alpha replaces the colour's alpha rather than scaling it, so 0.5f gives half opacity
     * whatever the input had.
     */
    @JvmStatic fun withAlpha(value: Long, alpha: Float): Long = color(value).copy(alpha = alpha).value.toLong()
}


object FontWeights {
    @JvmField val STRONG = FontWeight.SemiBold
}

object FontFamilies {
    @JvmField val MONOSPACE: FontFamily = FontFamily.Monospace
    @JvmField val DEFAULT: FontFamily = FontFamily.Default
}

object RoundedShapes {
    @JvmStatic fun rounded(radius: Float): Shape = RoundedCornerShape(radius.dp)
}

object BackgroundModifiers {
    @JvmField val RECTANGLE_SHAPE: Shape = RectangleShape
    @JvmStatic fun background(modifier: Modifier, value: Long, shape: Shape) = modifier.background(color(value), shape)
    @JvmStatic fun clip(modifier: Modifier, shape: Shape) = modifier.clip(shape)
}

object Paddings {
    /**
     * defaults is ignored, so every side must be passed.
     */
    @JvmStatic fun paddingSides(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int) =
        modifier.padding(start.dp, top.dp, end.dp, bottom.dp)
    /**
     * defaults is ignored here too, and the result is the same as paddingSymmetric.
     */
    @JvmStatic fun paddingSymmetricDefaults(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int) =
        modifier.padding(horizontal.dp, vertical.dp)
    @JvmStatic fun paddingSymmetric(modifier: Modifier, horizontal: Float, vertical: Float) = modifier.padding(horizontal.dp, vertical.dp)
    @JvmStatic fun paddingAll(modifier: Modifier, all: Float) = modifier.padding(all.dp)
}

object SizeModifiers {
    /**
     * A fraction of the available width, with 1f meaning all of it.
     */
    @JvmStatic fun fillMaxWidth(modifier: Modifier, fraction: Float) = modifier.fillMaxWidth(fraction)
    @JvmStatic fun heightIn(modifier: Modifier, min: Float, max: Float) = modifier.heightIn(min.dp, max.dp)
}

object ScrollModifiers {
    /** A scroll state kept in the composer's slot, as remember keeps it. */
    @JvmStatic fun rememberScrollState(composer: Composer): ScrollState =
        composer.rememberedValue() as? ScrollState ?: ScrollState(0).also { composer.updateRememberedValue(it) }

    @JvmStatic fun scroll(modifier: Modifier, state: ScrollState, vertical: Boolean) =
        if (vertical) modifier.verticalScroll(state) else modifier.horizontalScroll(state)
}

object ClickModifiers {
    /**
     * Only onClick and modifier are forwarded; defaults, label and enabled are not used.
     */
    @JvmStatic fun clickable(defaults: Int, onClick: () -> Unit, modifier: Modifier, label: String?, enabled: Boolean) =
        modifier.clickable(onClick = onClick)
}

object Alignments {
    @JvmField val TOP = Alignment.Top
    @JvmField val CENTER_VERTICALLY = Alignment.CenterVertically
    @JvmField val TOP_START = Alignment.TopStart
    @JvmField val START = Alignment.Start
}

object Arrangements {
    @JvmField val START: Arrangement.Horizontal = Arrangement.Start
    /**
     * The gap is in dp, for rows and columns alike.
     */
    @JvmStatic fun spacedBy(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)
}






object BoxLayouts {
    /** Children stacked at [alignment]; the box is as large as its largest child. */
    @JvmStatic fun measurePolicy(alignment: Alignment, propagateMinConstraints: Boolean) = MeasurePolicy { measurables, constraints ->
        val loose = if (propagateMinConstraints) constraints else constraints.copy(minWidth = 0, minHeight = 0)
        val placeables = measurables.map { it.measure(loose) }
        val width = maxOf(constraints.minWidth, placeables.maxOfOrNull { it.width } ?: 0)
        val height = maxOf(constraints.minHeight, placeables.maxOfOrNull { it.height } ?: 0)
        layout(width, height) {
            placeables.forEach { p ->
                p.place(alignment.align(androidx.compose.ui.unit.IntSize(p.width, p.height), androidx.compose.ui.unit.IntSize(width, height), layoutDirection))
            }
        }
    }

    /**
     * Forwards to Spacer, so the modifier alone sets its size.
     */
    @Composable @NonRestartableComposable @JvmStatic fun spacer(modifier: Modifier) = Spacer(modifier)
}

object TextStyles {
    /**
     * A fontSize whose unit bits are neither sp nor em leaves the size unspecified.
     */
    @JvmStatic fun of(value: Long, fontSize: Long) = TextStyle(color = color(value), fontSize = TextUnit.fromPacked(fontSize))
}

object Brushes {
    @JvmStatic fun solid(value: Long): Brush = SolidColor(color(value))
}

/** A text size from its packed form (unit type in the high bits, the value's float bits below). */
private fun TextUnit.Companion.fromPacked(packed: Long): TextUnit = when (packed and 0xFF00000000L) {
    0x100000000L -> Float.fromBits(packed.toInt()).sp
    0x200000000L -> Float.fromBits(packed.toInt()).em
    else -> Unspecified
}

object TextViews {
    @Composable @NonRestartableComposable @JvmStatic
    fun text(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: FontWeight?, fontFamily: FontFamily?,
        letterSpacing: Long, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, onTextLayout: Any? = null,
    ) {
        // overflow 2 maps to Ellipsis and every other value to Clip; maxLines of 0 or less means
        // no limit. letterSpacing, lineHeight, softWrap, minLines and onTextLayout are not
        // forwarded.
        Text(text, modifier ?: Modifier, color(color), TextUnit.fromPacked(fontSize), fontWeight = fontWeight, fontFamily = fontFamily,
            overflow = if (overflow == 2) TextOverflow.Ellipsis else TextOverflow.Clip, maxLines = if (maxLines > 0) maxLines else Int.MAX_VALUE)
    }
}

object TextFields {
    @Composable @NonRestartableComposable @JvmStatic
    fun basicTextField(value: String, onValueChange: (String) -> Unit, modifier: Modifier, style: TextStyle, cursorBrush: Brush) =
        BasicTextField(value, onValueChange, modifier, textStyle = style, singleLine = true, cursorBrush = cursorBrush)
}

object ActionButtons {
    @Composable @NonRestartableComposable @JvmStatic
    fun actionButton(label: String, color: Long, modifier: Modifier, onClick: () -> Unit) =
        Button(onClick, modifier, colors = ButtonDefaults.buttonColors(containerColor = color(color))) { Text(label) }
}

object AppHelpers {
    /** "Type · size · time" under the badge of a paste. */
    @JvmStatic fun getDetailsLine(item: ClipItem): String =
        "${item.type.label()} · ${item.size} bytes · ${DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(item.createTime))}"

    /** One paste of the history, as a list row or a grid cell; [onClick] opens it. */
    @Composable @NonRestartableComposable @JvmStatic
    fun ResourceItemView(
        item: ClipItem, mode: ViewMode, enabled: Boolean, readOnly: Boolean, label: String?, supportingText: String?,
        onClick: (() -> Unit)?, trailingIcon: (() -> Unit)?, colors: (() -> Unit)?, interactionSource: (() -> Unit)?, shape: Any? = null,
    ) {
        androidx.compose.foundation.layout.Column(
            Modifier.fillMaxWidth().clickable(enabled = enabled && onClick != null) { onClick?.invoke() }.padding(12.dp),
        ) {
            Text(label ?: item.preview(), maxLines = if (mode == ViewMode.LIST) 2 else 4, overflow = TextOverflow.Ellipsis)
            // Palette.MUTED already holds Color value bits, so color() reads it back without
            // another argb().
            Text(supportingText ?: getDetailsLine(item), color = color(Palette.MUTED), fontSize = 11.sp)
        }
    }
}
