/*
 * A single function object whose behavior depends on kind. invoke casts the payload and context
 * captured at construction, together with the incoming value, to the types that kind expects, then
 * runs one small action. Most kinds return the shared unit value. Kinds 1, 2, 17, 18 and 23 to 26
 * return a built or delegated result instead. Each kind must be paired with matching payload,
 * context and argument types, because a mismatch fails with ClassCastException at the casts. Any
 * kind outside 0 to 28 runs the default branch.
 */
package unnamed;

import io.ktor.client.engine.cio.Endpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlinx.serialization.KSerializer;

public final class DispatchLambda implements bk1 {
    public final int kind;
    public final Object payload;
    public final Object context;

    public DispatchLambda(int kind, Object payload, Object context) {
        this.kind = kind;
        this.payload = payload;
        this.context = context;
    }

    /**
     * Builds kind 16, storing the region as payload and the orientation as context, which is how
     * case 16 casts them back.
     */
    public DispatchLambda(Region region, GestureSettings settings, ob3 orientation) {
        this.kind = 16;
        this.payload = region;
        this.context = orientation;
    }
    @Override
    public final Object invoke(Object value) {
        // Shared unit result returned by every kind that produces no value of its own.
        la5 unit = la5.a;
        Object ctx = this.context;
        Object pay = this.payload;

        switch (this.kind) {
            // 0
            case 0: {
                // The subscriber receives the captured event; the throwable passed in does not
                // change what is delivered.
                Subscriber subscriber = (Subscriber) pay;
                Event event = (Event) ctx;
                Throwable error = (Throwable) value;
                subscriber.accept(event);
                return unit;
            }
            // 1
            case 1: {
                // Wraps the upstream in a Mapped whose adapter is variant 1 over the handler; the
                // scope argument plays no part in the result.
                Upstream upstream = (Upstream) pay;
                EventHandler handler = (EventHandler) ctx;
                tp0 coroutineScope = (tp0) value;
                return new Mapped(upstream, new Adapter(1, handler));
            }
            // 2
            case 2: {
                Panel panel = (Panel) pay;
                PositionProvider provider = (PositionProvider) ctx;
                Ticket configSnapshot = (Ticket) value;
                // The provider is set before update, so the update runs with it; the result is a
                // fresh Result(0).
                panel.setPositionProvider(provider);
                panel.update();
                return new Result(0);
            }
            // 3 
            case 3: {
                la5 u = unit;
                Emitter emitter = (Emitter) pay;
                Transformer transformer = (Transformer)  ctx;
                Transformer mediaTransformer = (Transformer)  value;
                // Applies the incoming transformer to the captured one and emits the result.
                emitter.emit(mediaTransformer.apply(transformer));
                return u;
            }
            // 4
            case 4: {
                la5 u = unit;
                Session session = (Session) pay;
                Entry e = (Entry) ctx;
                Signal signal = (Signal) value;
                // Disposes the session's current disposable and calls h0 with unit on the entry's
                // job. It clears both references, so a second call finds nothing to act on.
                Disposable old = session.disposable;

                if (old != null) {
                    old.dispose();
                }

                session.disposable = null;

                x72 j = e.job;
                if (j != null) {
                    j.h0(u);
                }
                e.job = null;
                return u;
            }
            // 5
            case 5: {
                la5 u = unit;
                Timing timing = (Timing) pay;
                Settings settings = (Settings) ctx;
                mh pipeline = (mh) value;
                pipeline.getClass();
                Phase requestPhase  = pipeline.requestPhase;
                Phase responsePhase = pipeline.responsePhase;
                // The start time is stamped only while timing.started is false; kind 6 measures
                // elapsed time from this stamp.
                if (!timing.started) {
                    int[] ids = Ids.values;
                    timing.startTime = System.currentTimeMillis();
                }
                // Both phases take their values from settings before any hooks are added to them.
                requestPhase.set(settings.request);
                responsePhase.set(settings.response);
                pt2 logger = Logs.logger;
                ReceiveHook hook = new ReceiveHook(3, null, 1);
                Key transform = Keys.TRANSFORM;
                requestPhase.add(transform, hook);
                // A new AfterTransform key is inserted after the transform key and only then given
                // a hook. The post-render check below is placed after the response body key the
                // same way.
                Key k = new Key("AfterTransform");
                Key afterTransform = k;
                requestPhase.insertAfter(transform, k);
                requestPhase.add(afterTransform, new Hook(3, null, 4));
                Hook hook2 = new Hook(3, null, 3);
                Key body =ResponseKeys.BODY;
                responsePhase.add(body, hook2);
                Interceptor interceptor = new Interceptor(3, null, 0);
                // Interceptor variants 0 and 1 go to the pipeline's BEFORE and AFTER hooks
                // respectively.
                pipeline.add(Hooks.BEFORE, interceptor);
                Interceptor interceptor2 = new Interceptor(3, null, 1);
                pipeline.add(Hooks.AFTER, interceptor2);
                Key k2 = new Key("BodyTransformationCheckPostRender");
                Key postRenderCheck = k2;
                responsePhase.insertAfter(body, k2);
                responsePhase.add(postRenderCheck, new Hook(3, null, 0));
                return u;
            }
            // 6
            case 6: {
                la5 u = unit;
                Timing timing = (Timing) pay;
                LoggerProvider signal = (LoggerProvider) ctx;
                mh pipeline = (mh) value;
                pipeline.getClass();
                int[] ids = Ids.values;
                long currentTime = System.currentTimeMillis();
                // Elapsed milliseconds are divided by 1000 as a double, so 1500 ms since startTime
                // logs 1.5 seconds.
                double timeTaken = ((double) (currentTime - timing.startTime)) / 1000;
                // The first call logs a start message and clears started; every later call reports
                // an auto-reload instead.
                if (timing.started) {
                    pt2 logger = (pt2) ((Wrapper)signal).payload;
                    logger.g("Application started in " + timeTaken + " seconds.");
                    timing.started = false;
                } else {
                    pt2 logger2 = (pt2) ((Wrapper)signal).payload;
                    logger2.g("Application auto-reloaded in " + timeTaken + " seconds.");
                }
                return u;
            }
            // 7
            case 7: {
                la5 u = unit;
                tp0 coroutineScope = (tp0) pay;
                Route route = (Route) ctx;
                Connection connection = (Connection) value;
                // Launches a Block over the connection and route in the captured coroutine scope.
                Coroutines.launch(coroutineScope,  null, null, new Block(connection, route, null, 8), 3);
                return u;
            }
            //  8
            case 8: {
                la5 u = unit;
                Channel queue = ((Channel) pay);
                Options options = (Options) ctx;
                Container chain = (Container) value;
                // Attaches the chain to the captured channel using the options' config.
                Container.attach(chain, queue, options.config);

                return u;
            }
            // 9
            case 9: {
                 la5 u = unit;
                Border border = (Border) pay;
                Fill fillTheme = (Fill) ctx;
                Canvas canvas = (Canvas) value;
                // The canvas is begun before the border is drawn with the fill theme.
                canvas.begin();
                Drawer.draw(canvas, border, fillTheme, 0.0f, null, 60);
                return u;
            }
            // 10
            case 10: {
                Shape cachedPicture = (Shape) pay;
                Fill background = (Fill) ctx;
                 la5 u = unit;
                Canvas canvas = (Canvas) value;
                canvas.begin();
                // Same as kind 9, but it draws the cached shape's path with the background fill.
                Drawer.draw(canvas, cachedPicture.path, background, 0.0f, null, 60);
                return u;
            }
            // 11
            case 11: {
                la5 u = unit;
                Completer2 navigator = (Completer2) pay;
                Action action = (Action) ctx;
                Throwable cause = (Throwable) value;
                // Hands the captured action to the navigator's handler; the cause does not affect
                // what happens.
                navigator.handler.handle(action);
                return u;
            }
            // 12
            case 12: {
                la5 u = unit;
                Map<String, String> args = (Map<String, String>) pay;
                Environment env = (Environment) ctx;
                Deployment deployment = (Deployment) value;
                deployment.getClass();
                // The root path comes from the -path argument, else from ktor.deployment.rootPath,
                // else the empty string, so rootPath is never null.
                String pathArg = (String) args.get("-path");
                String rootPath = pathArg;

                if (rootPath == null) {
                    Property property = env.getProperty("ktor.deployment.rootPath");
                    if (property != null) {
                       pathArg = property.getString();
                    } else {
                        pathArg = null;
                    }
                    String rootPath2 = pathArg;
                    if (rootPath2 == null) {
                        rootPath2 = "";
                    }
                    rootPath = rootPath2;
                }
                deployment.rootPath = rootPath;

                String devValue;
                 Property property2 = env.getProperty("ktor.development");
                if (property2 != null) {
                    devValue = property2.getString();
                } else {
                    devValue = null;
                }

                String dev = devValue;
                if (dev != null) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case, so text
                    // such as "yes" turns development off; with no property the Flags default is
                    // used.
                    Boolean obj = Boolean.parseBoolean(dev);
                    deployment.development = obj.booleanValue();
                } else {
                    deployment.development = Flags.DEFAULT_DEVELOPMENT;
                }
                // The -watch argument, split with "," as the delimiter, takes priority over the
                // ktor.deployment.watch list.
                String watchArg = (String) args.get("-watch");

                List list;
                if (watchArg != null) {
                    list = HostFilter.split(watchArg, new String[]{","}, 6);
                } else {
                     Property property3 = env.getProperty("ktor.deployment.watch");
                    if (property3 != null) {
                        list = (List) property3.getList();
                    } else {
                        list =null;
                    }
                }
                 List list2 = list;

                // When neither source supplies a list, watchPaths keeps the value the deployment
                // already had.
                if (list2 != null) {
                    deployment.watchPaths = list2;
                }
                return u;
            }
            // 13
            case 13: {
                la5 u = unit;
                ToggleState state = (ToggleState) pay;
                Fill fill = (Fill) ctx;
                 Canvas canvas = (Canvas) value;
                canvas.begin();

                // The layer is drawn only when the spatial or the effects toggle is on; otherwise
                // only begin is called.
                if (((Boolean)state.spatial.getValue()).booleanValue()
                        || ((Boolean)state.effects.getValue()).booleanValue()) {
                    Drawer.drawLayer(canvas, fill, 0L, 0L, 0.0f, null, 126);
                }
                return u;
            }
            // 14
            case 14: {
                la5 u = unit;
                Supplier task = (Supplier) pay;
                Outcome ctl = (Outcome) ctx;

                Throwable t = (Throwable) value;
                task.getClass();
                ctl.getClass();
                // A CancellationException goes to ctl through y and any other throwable through
                // w0. Only when no throwable arrived is the task run, with its result passed to
                // h0.
                if (t != null) {
                    if (t instanceof CancellationException) {
                        CancellationException ce = (CancellationException) t;
                        ((x72)ctl).y(ce);
                    } else {
                        ((yf0)ctl).w0(t);
                    }
                } else {
                    Object r = task.get();
                    ((yf0)ctl).h0(r);
                }
                return u;
            }
            case 15: {
                la5 u = unit;
                ResultHandler handler = (ResultHandler) pay;
                x72 job = (yf0) ctx;
                Throwable t = (Throwable) value;
                // The same three-way split as kind 14, reported to a handler: cancel, error, or
                // success with the value read from the job through O().
                if (t != null) {

                    if (t instanceof CancellationException) {
                        handler.onCancel();
                    } else {
                        handler.onError(t);
                    }
                } else {
                    handler.onSuccess(job.O());
                }
                return u;
            }
            case 16: {
                la5 u = unit;
                Region region = (Region) pay;
                ob3 orientation = (ob3) ctx;
                Size size = (Size) value;
                // The packed size holds two 32-bit float halves, and the orientation chooses which
                // one drives the layout value.
                long longSize = Scaling.scale(size.packed, 1.0f);
                Conversion conversion = Units.conversion;
                float v;
                // A Vertical orientation takes the low 32 bits as a float and any other takes the
                // high 32 bits. For example, longSize 0x3F80000040000000 gives 1.0f when not
                // vertical and 2.0f when vertical.
                if (orientation != ob3.Vertical) {
                    v = Float.intBitsToFloat((int) (longSize >> 32));
                } else {
                    v = Float.intBitsToFloat((int) ((long) longSize & (long) 4294967295L));
                }
                Layout.set(region.cache.layout, region.cache.valueFor(v));
                return u;
            }
            // 17
            case 17: {
                // Kinds 17 and 18 return whatever the Endpoint helpers return for the exchange and
                // throwable, or for the request and token.
                return Endpoint.n((Endpoint) pay,  (Exchange) ctx, (Throwable) value);
            }
            case 18: {
                 return Endpoint.l((Endpoint) pay,  (Request) ctx, (Token) value);
            }
            case 19: {
                la5 u = unit;
                Recycler recycler = (Recycler) pay;
                 Buffer buffer = (Buffer) ctx;
                 Throwable error = (Throwable) value;
                // The buffer goes back to the recycler's target whether or not an error is passed.
                recycler.target.release(buffer);
                return u;
            }
            case 20: {
                la5 u  = unit;
                Subscriber subscriber = (Subscriber) pay;
                Notification notification = (Notification) ctx;
                Throwable t = (Throwable) value;
                // Like kind 0, the captured notification is delivered whatever throwable is
                // passed.
                subscriber.accept(notification);

                return u;
            }
            // 21
            case 21: {
                la5 u  = unit;
                Owner processor = (Owner) pay;
                Callback callback = (Callback) ctx;
                Throwable error = (Throwable) value;

                // Removes the captured callback from the processor's handler, regardless of the
                // error argument.
                processor.handler.removeCallbacks(callback);
                return u;
            }
            // 22
            case 22: {
                 la5 u  = unit;
                eu1 client = (eu1) pay;
                RequestContext ctx2 = (RequestContext) ctx;
                Throwable t = (Throwable) value;
                if (t != null) {
                    client.events.emit(Events.RESPONSE_RECEIVED, ctx2);
                }
                return u;
            }
            //  23
            case 23: {
                Segments segments = (Segments) pay;
                RoutingReader reader = (RoutingReader) ctx;
                Integer caseIdx = (Integer) value;
                // Each Count gives a slice length, read from the reader at the running position
                // and paired with a key index counting up from seg.start. For example, start 5
                // with counts 2 and 3 reads (0,2) as key 5 and (2,3) as key 6.
                Segment seg = segments.lookup(caseIdx);
                int keyIndex = seg.start;
                List counts = seg.counts;
                ArrayList<RouteKey> arrayList = new ArrayList<>(counts.size());
                int size = counts.size();

                int position = 0;

                for (int index = 0; index < size; index++) {
                    Count count = (Count) counts.get(index);
                    int length = (int) count.value;
                     Offset offset = new Offset(reader.read(position, length));

                    arrayList.add(new RouteKey(keyIndex, offset));

                    position += length;
                    keyIndex++;
                }
                return arrayList;
            }
            // 24
            case 24: {
                RoutingReader reader = (RoutingReader) pay;
                Mapper mapper = (Mapper) ctx;
                Integer caseIdx = (Integer) value;
                Segments valueMap = reader.segments;
                int firstIndex = valueMap.firstIndex;
                int caseLength = valueMap.length(caseIdx.intValue());
                int totalLength = caseLength;
                // Reads from position 0 over the whole length of this case, then hands the span
                // with range 0 to that length to the mapper.
                long span = reader.read(0, caseLength);
                return mapper.map(caseIdx, span, 0, totalLength, mapper.config);
            }
            // 25
            case 25: {
                Store store = (Store) pay;
                Ticket configSnapshot = (Ticket) value;
                Object snapshot = ctx;
                // The snapshot is put into the holder before the Task that references it is
                // created.
                store.holder.put(snapshot);
                Task cold = new Task(0, store, snapshot);
                return cold;
            }
            case 26: {
                // The value goes second and the context third, the reverse of the order in which
                // invoke holds them.
                return new Store((Registry) pay,  (Map) value, (Descriptor) ctx);
            }
            case 27: {
                la5 u = unit;
                KSerializer keySerial = (KSerializer) pay;
                KSerializer valueSerial = (KSerializer) ctx;

                DescriptorBuilder builder = (DescriptorBuilder) value;
                // Describes a two-element structure, key first and value second, each using its
                // own serializer's descriptor.
                DescriptorBuilder.element(builder, "key", keySerial.getDescriptor());
                DescriptorBuilder.element(builder, "value", valueSerial.getDescriptor());
                return u;
            }
            case 28: {
                la5 u = unit;
                Scale scale = (Scale) pay;
                Animation vector = (Animation) ctx;
                Node emitter = (Node) value;
                float newScale = ((Measure)scale.state.measured).get();
                // The low 32 bits of emitter.bits are read as a float and used as the current
                // maximum.
                float currentMax = Float.intBitsToFloat((int)(emitter.bits  & 0xFFFFFFFFL));
                // Nothing changes when either value is NaN or the maximum is zero; that check also
                // keeps the division below from dividing by zero.
                if (!Float.isNaN(newScale) && !Float.isNaN(currentMax)) {
                    if (!(currentMax == 0.0f)) {
                        float max = ((Number) vector.getValue()).floatValue();
                        float xPos = (float) max;
                        // Both coordinates are clamped from the same value read from the
                        // animation.
                        float newX = Geometry.clampX(emitter, xPos);
                        emitter.setX(newX);
                        float newY = Geometry.clampY(emitter, xPos);
                        emitter.setY(newY);
                        // Before rounding, the zoom is (newScale + currentMax) / currentMax; for
                        // example, 1.0 and 2.0 give 1.5.
                        float zoomLevel = ResultUtils.roundOff((newScale + currentMax) / currentMax);
                        emitter.setScale(zoomLevel);
                    }
                }
                return u;
            }
            default: {
                 la5 u = unit;
                String flagName = (String) pay;
                Producer config = (Producer) ctx;
                Painter painter = (Painter) value;
                ColorValue offColour = ColorPalette.values[11];

                ColorKey colorKey = ColorKeys.alpha;
                // Alpha is set to 1.0 before the palette named by flagName is applied.
                Float alpha = Float.valueOf(1.0f);
                colorKey.getClass();
                painter.set(colorKey, alpha);
                ColorPalette.apply(painter, flagName);

                Listener listener = new Listener(0, config);

                // The background entry wraps a Listener over config in an Action2.
                painter.set(Colors.BACKGROUND, new Action2(null, listener));

                return u;
            }
        }
    }
}
