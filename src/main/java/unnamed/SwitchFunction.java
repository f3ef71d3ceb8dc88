/*
 * Picks one of many unrelated single-argument mappings by the integer kind fixed at construction,
 * so each instance serves as one ValueMapper behavior. invoke casts its argument to the type the
 * chosen case expects and returns either a computed value or Done.INSTANCE as a no-result marker.
 * The kind field is the only state and is set once. Passing an argument of the wrong type for a
 * given kind fails with a ClassCastException at that case's cast.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SwitchFunction implements ValueMapper {
    /**
     * Selects the branch of invoke. A value with no matching case, such as a negative number or
     * anything above 28, falls to the default branch and yields Done.INSTANCE.
     */
    public final int kind;

    public SwitchFunction(int r1) {
        this.kind = r1;
    }

    @Override // unnamed.ValueMapper
    public final Object invoke(Object obj) {
        int i = this.kind;
        Done unit = Done.INSTANCE;
        boolean z = true;
        int iSum = 0;
        switch (i) {
            case 0:
                Phase phase = (Phase) obj;
                // True for null or any Phase whose type is not 2; false only for a non-null Phase
                // of type 2.
                return !(phase != null && phase.type == 2);
            default:
                return unit;
            case 1:
                return Boolean.TRUE;
            case 2:
            case 5:
                return CursorUtil.wrap((Value) obj);
            case 3:
                return (Result) obj;
            case 4:
                Dispatcher dispatcher = (Dispatcher) obj;
                Key key = Keys.contextKey;
                dispatcher.getClass();
                Resolver.resolve(dispatcher, key);
                // The returned Resources come from the Context resolved through packageKey.
                return ((Context) Resolver.resolve(dispatcher, Keys.packageKey)).getResources();
            case 6:
            case 8:
                ((Long) obj).getClass();
                return unit;
            case 7:
                Painter painter = (Painter) obj;
                Color[] colorArr = ColorPalette.all;
                painter.set(ColorKeys.flag, unit);
                return unit;
            case 9:
            case 12:
            case 21:
            case 24:
            case 25:
                return unit;
            case 10:
                Painter painter2 = (Painter) obj;
                return unit;
            case 11:
                Holder holder2 = (Holder) obj;
                // Posts the holder's pending task, wrapped with kind 3, to the holder's own
                // Handler, so it runs later on that handler's thread rather than during this call.
                holder2.getHandler().post(new TaskWrapper(3, holder2.pendingTask));
                return unit;
            case 13:
                View view = (View) obj;
                return unit;
            case 14:
                // True for any Node that is not a Leaf, and also for null, because instanceof is
                // false for null.
                return true ^ ((Node) obj instanceof Leaf);
            case 15:
                CharSequence charSequence = (CharSequence) obj;
                charSequence.getClass();
                return Integer.valueOf(charSequence.length());
            case 16:
                return (Kind) obj;
            case 17:
                Sizer sizer = (Sizer) obj;
                sizer.getClass();
                // The upper 32 bits of the packed size hold a float width; a width below 1 is
                // raised to 1, so a zero-sized source still yields positive gradient positions.
                float intBitsToFloat = Float.intBitsToFloat((int) (sizer.source.packedSize() >> 32));
                if (intBitsToFloat < 1.0f) {
                    intBitsToFloat = 1.0f;
                }
                // The lower 32 bits hold the height, clamped to at least 1 in the same way.
                float intBitsToFloat2 = Float.intBitsToFloat((int) (sizer.source.packedSize() & 4294967295L));
                float f = intBitsToFloat2 >= 1.0f ? intBitsToFloat2 : 1.0f;
                Float fValueOf = Float.valueOf(0.45f);
                Float fValueOf2 = Float.valueOf(1.0f);
                // Each of these four stops becomes one radial gradient layer, and its first
                // argument is already scaled by the width.
                Iterable iterableP = ArrayHelper.toIterable(new Stop[]{new Stop(intBitsToFloat * 0.34f, 0.52f, 0.4f, 0.42f, Tones.primary), new Stop(intBitsToFloat * 0.44f, 0.52f, 0.47f, 0.26f, Tones.secondary), new Stop(intBitsToFloat * 0.26f, 0.53f, 0.45f, 0.16f, Tones.tertiary), new Stop(intBitsToFloat * 0.58f, 0.48f, 0.57f, 0.45f, Tones.quaternary)});
                ArrayList arrayList = new ArrayList(Ranges.sizeOrDefault(iterableP, 10));
                Iterator it = iterableP.iterator();
                while (it.hasNext()) {
                    Stop stop = (Stop) it.next();
                    // x in the high 32 bits, y in the low 32 bits
                    long center = ((long) Float.floatToRawIntBits(stop.x * intBitsToFloat)) << 32
                            | (Float.floatToRawIntBits(stop.y * f) & 4294967295L);
                    // Each layer fades from the stop color at the stop's alpha at offset 0, to
                    // half that alpha at 0.45, and then to the neutral color at 1.0.
                    RouteKey[] routeKeys = new RouteKey[]{
                            new RouteKey(Float.valueOf(0.0f), new Rgb(Rgb.withAlpha(stop.color, stop.alpha))),
                            new RouteKey(fValueOf, new Rgb(Rgb.withAlpha(stop.color, stop.alpha * 0.5f))),
                            new RouteKey(fValueOf2, new Rgb(Rgb.NEUTRAL))};
                    ArrayList colors = new ArrayList(3);
                    // Colors and offsets are split into parallel lists of length three, so index j
                    // pairs a color with its offset.
                    for (int j = 0; j < 3; j++) {
                        colors.add((Rgb) routeKeys[j].second);
                    }
                    ArrayList offsets = new ArrayList(3);
                    for (int j = 0; j < 3; j++) {
                        offsets.add(Float.valueOf(((Number) routeKeys[j].first).floatValue()));
                    }
                    Gradient gradient = new Gradient(colors, offsets, center, stop.radius);
                    arrayList.add(new GradientLayer(gradient, new Offset(center), Float.valueOf(stop.radius)));
                }
                // Wraps all layers in a Stops value and passes it to the sizer through an Action
                // of kind 18; the sizer's result is returned.
                return sizer.apply(new Action(18, new Stops(0, arrayList)));
            case 18:
                Callable callable = (Method) obj;
                callable.getClass();
                // True only when the method has at least one parameter and its first parameter
                // matches Types.TARGET. A method with no parameters gives false.
                if (callable.getParameters().isEmpty()) {
                    z = false;
                } else {
                    Parameter parameter = (Parameter) callable.getParameters().get(0);
                    parameter.getClass();
                    if (!Types.matches(parameter, Types.TARGET)) {
                        z = false;
                    }
                }
                return Boolean.valueOf(z);
            case 19:
                Callable callable2 = (Method) obj;
                callable2.getClass();
                List parameters = callable2.getParameters();
                if (parameters == null || !parameters.isEmpty()) {
                    Iterator it2 = parameters.iterator();
                    while (it2.hasNext()) {
                        // Counts the parameters that are not optional. The negative check catches
                        // int wraparound and throws instead of returning a wrong count. Example:
                        // parameters required, optional, required give 2.
                        if (!((Parameter) it2.next()).isOptional() && (iSum = iSum + 1) < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                return Integer.valueOf(iSum);
            case 20:
                Callable callable3 = (Method) obj;
                callable3.getClass();
                // Unlike case 19, this counts every parameter, optional ones included.
                return Integer.valueOf(callable3.getParameters().size());
            case 22:
                Builder builder = (Builder) obj;
                builder.getClass();
                builder.put(Attribute.KEY, new Decorator(3, null));
                builder.put(Margin.KEY, new Spacing(2, null, 2));
                return unit;
            case 23:
                ((Closer) obj).close();
                return unit;
            case 26:
                Dispatcher dispatcher2 = (Dispatcher) obj;
                Key key2 = Keys.packageKey;
                dispatcher2.getClass();
                Object obj2 = (Context) Resolver.resolve(dispatcher2, key2);
                PackageManager packageManager = ((Context) obj2).getPackageManager();
                // Devices without the Android leanback software feature get Disabled.NONE; all
                // others get Enabled.ENABLED.
                if (!packageManager.hasSystemFeature("android.software.leanback")) {
                    Features.INSTANCE.getClass();
                    return Disabled.NONE;
                }
                return Enabled.ENABLED;
            case 27:
                CharSequence charSequence2 = (CharSequence) obj;
                charSequence2.getClass();
                return charSequence2.toString();
            case 28:
                Text text = (Text) obj;
                text.getClass();
                // Returns the number of chars in the text's value string.
                return Integer.valueOf(text.value.length());
        }
    }
}
