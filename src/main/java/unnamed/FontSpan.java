/*
 * A text span that applies either font feature settings or a typeface to the paint, chosen by
 * `kind`, for both measuring and drawing.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class FontSpan extends MetricAffectingSpan {

    // Font feature settings string for kind 0, a Typeface otherwise.
    public final Object value;
    public final int kind;

    /**
     * `value` must match `kind`: a `String` for kind 0, a `Typeface` for any other kind. A
     * mismatch fails with a ClassCastException at layout time.
     */
    public FontSpan(int kind, Object value) {
        super();
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Keep this switch in step with `updateDrawState`, or the measured width will differ from
        // the drawn glyphs.
        switch (this.kind) {
            case 0:
                paint.setFontFeatureSettings((String) this.value);
                break;
            default:
              paint.setTypeface((Typeface) value);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        switch (this.kind) {
            case 0:
                tp.setFontFeatureSettings((String) this.value);
                break;
            default:
              tp.setTypeface((Typeface) value);
        }
    }
}
