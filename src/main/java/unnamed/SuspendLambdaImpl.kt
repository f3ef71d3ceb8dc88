/*
 * Runs four coroutines as hand-written state machines in one class. create copies the captured
 * values into a fresh instance tied to a completion, invoke builds that instance and starts it
 * with NoValue, and each later resume re-enters invokeSuspend, which picks up at the point stored
 * in label. Before each suspension the body saves what it needs in receiver and param. Kind 0
 * reruns a block while its job is active, kind 1 wraps one press in onPress and onRelease, kind 2
 * feeds a ValueSource into a sequence, and kind 3 waits for pointers up and reports the result
 * through a ResultRef.
 */
package unnamed

import java.util.concurrent.CancellationException

// Several suspend lambdas share this class; kind selects which body runs.
class SuspendLambdaImpl : CoroutineLambda, BinaryFunction {
	/**
	 * 0 means not started, and 1 to 3 name the suspension the body last entered; a value that the
	 * kind does not use throws illegalState.
	 */
	var label: Int = 0
	/**
	 * Holds the PointerScope for kinds 0, 1 and 3, and the last yielded item for kind 2.
	 */
	var receiver: Any? = null
	/**
	 * Holds the JobContext for kind 0, the down change for kind 1 while it waits, the
	 * SequenceBuilder for kind 2 and the PointerPass for kind 3.
	 */
	var param: Any? = null
	val kind: Int
	val delegate: Any?

	constructor(delegate: Any?, completion: ResumeHandle?, kind: Int) : super(2, completion) {
		this.kind = kind
		this.delegate = delegate
	}

	/**
	 * Used by create for kinds 0 and 3, which also capture a JobContext or PointerPass in param.
	 */
	constructor(param: Any?, delegate: Any?, completion: ResumeHandle?, kind: Int) : super(2, completion) {
		this.kind = kind
		this.param = param
		this.delegate = delegate
	}

	/**
	 * Kind 2 stores its argument, the SequenceBuilder, in param, while the other kinds store the
	 * PointerScope in receiver; any kind other than 0, 1 or 2 is built as kind 3.
	 */
	override fun create(value: Any?, completion: ResumeHandle): ResumeHandle {
		when (kind) {
			0 -> {
				val lambda = SuspendLambdaImpl(param as JobContext, delegate as BinaryFunction, completion, 0)
				lambda.receiver = value
				return lambda
			}
			1 -> {
				val lambda = SuspendLambdaImpl(delegate as PressTracker, completion, 1)
				lambda.receiver = value
				return lambda
			}
			2 -> {
				val lambda = SuspendLambdaImpl(delegate as ValueSource, completion, 2)
				lambda.param = value
				return lambda
			}
			else -> {
				val lambda = SuspendLambdaImpl(param as PointerPass, delegate as ResultRef, completion, 3)
				lambda.receiver = value
				return lambda
			}
		}
	}

	/**
	 * Each call runs on a fresh instance from create, so this instance's own fields stay
	 * untouched.
	 */
	override fun invoke(receiverValue: Any?, continuation: Any?): Any? {
		val unit = NoValue.INSTANCE
		when (kind) {
			0 -> return (create(receiverValue as PointerScope, continuation as ResumeHandle) as SuspendLambdaImpl).invokeSuspend(unit)
			1 -> return (create(receiverValue as PointerScope, continuation as ResumeHandle) as SuspendLambdaImpl).invokeSuspend(unit)
			2 -> return (create(receiverValue as SequenceBuilder, continuation as ResumeHandle) as SuspendLambdaImpl).invokeSuspend(unit)
			else -> return (create(receiverValue as PointerScope, continuation as ResumeHandle) as SuspendLambdaImpl).invokeSuspend(unit)
		}
	}

	override fun invokeSuspend(result: Any?): Any? {
		val finalPass = PointerPass.Final
		var outcome: Any? = NoValue.INSTANCE
		val suspended = SuspendState.COROUTINE_SUSPENDED
		when (kind) {
			0 -> {
				val context = param as JobContext
				val scope: PointerScope
				var cancellation: CancellationException? = null
				// State 1 runs the block, state 2 waits for every pointer to go up on the Final
				// pass, and state 0 handles a caught CancellationException.
				var state = 0
				when (label) {
					// After the block (label 1) the body waits for pointers up; after a wait
					// (label 2 or 3) it runs the block again.
					0 -> {
						ResultChecks.throwOnFailure(result)
						scope = receiver as PointerScope
						state = 1
					}
					1 -> {
						scope = receiver as PointerScope
						try {
							ResultChecks.throwOnFailure(result)
							state = 2
						} catch (e: CancellationException) {
							cancellation = e
							state = 0
						}
					}
					2 -> {
						scope = receiver as PointerScope
						try {
							ResultChecks.throwOnFailure(result)
							state = 1
						} catch (e: CancellationException) {
							cancellation = e
							state = 0
						}
					}
					3 -> {
						scope = receiver as PointerScope
						ResultChecks.throwOnFailure(result)
						state = 1
					}
					else -> {
						Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				loop@ while (true) {
					when (state) {
						0 -> {}
						1 -> {
							// Once the job is no longer active, the body returns NoValue instead
							// of starting another run.
							if (JobChecks.isActive(context)) {
								try {
									val block = delegate as BinaryFunction
									receiver = scope
									label = 1
									if (block.invoke(scope, this) === suspended) {
										break@loop
									}
									state = 2
									continue@loop
								} catch (e: CancellationException) {
									cancellation = e
									state = 0
									continue@loop
								}
							}
							return outcome
						}
						else -> {
							receiver = scope
							var awaited: Any? = null
							try {
								label = 2
								awaited = PointerWaits.awaitAllUp(scope, finalPass, this)
							} catch (e: CancellationException) {
								cancellation = e
								state = 0
								continue@loop
							}
							if (awaited === suspended) {
								break@loop
							}
							state = 1
							continue@loop
						}
					}
					// Cancelled while the gesture was running: rethrow unless still active.
					if (!JobChecks.isActive(context)) {
						// cancellation is never null here, because only the catch blocks set state
						// 0.
						throw cancellation!!
					}
					receiver = scope
					// After a cancelled run with the job still active, waits for all pointers up
					// before the block starts again.
					label = 3
					if (PointerWaits.awaitAllUp(scope, finalPass, this) === suspended) {
						break
					}
					state = 1
				}
				outcome = suspended
				return outcome
			}
			1 -> {
				val tracker = delegate as PressTracker
				val down: PointerChange
				val scope: PointerScope
				var event: Any? = null
				var state: Int
				// Label 2 means the body resumed with a pointer event while the press is held;
				// labels 0 and 1 come before and after the first down.
				if (label != 0 && label != 1) {
					if (label != 2) {
						Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					down = param as PointerChange
					scope = receiver as PointerScope
					ResultChecks.throwOnFailure(result)
					event = result
					state = 1
				} else {
					val first: Any?
					if (label != 0) {
						scope = receiver as PointerScope
						ResultChecks.throwOnFailure(result)
						first = result
					} else {
						ResultChecks.throwOnFailure(result)
						scope = receiver as PointerScope
						receiver = scope
						label = 1
						first = DownWaits.awaitFirstDown(scope, this, 2)
						if (first === suspended) {
							return suspended
						}
					}
					down = first as PointerChange
					val downTime = down.uptime
					// onPress fires once per invocation, right after the first down is known.
					tracker.onPress()
					state = 0
				}
				loop@ while (true) {
					if (state != 0) {
						val changes = (event as PointerEventData).changes
						val size = changes.size
						for (index in 0 until size) {
							val change = changes[index] as PointerChange
							// The press lasts while any change with the down's id is still
							// pressed: a second finger lifting keeps it held, while lifting the
							// first finger ends it.
							if (PointerIds.equal(change.id, down.id) && change.pressed) {
								state = 0
								continue@loop
							}
						}
						tracker.onRelease()
						return outcome
					}
					receiver = scope
					// The down change is kept in param because the next resume arrives through
					// label 2.
					param = down
					label = 2
					event = scope.awaitPointerEvent(PointerPass.Main, this)
					if (event === suspended) {
						break
					}
					state = 1
				}
				outcome = suspended
				return outcome
			}
			2 -> {
				var item: Any? = null
				val builder: SequenceBuilder
				var state: Int
				// Label 1 means the body resumed after a yield; receiver still holds the non-null
				// item, so the loop goes on to pull the next value.
				if (label != 0) {
					if (label != 1) {
						Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
					item = receiver
					builder = param as SequenceBuilder
					ResultChecks.throwOnFailure(result)
					state = 1
				} else {
					ResultChecks.throwOnFailure(result)
					builder = param as SequenceBuilder
					state = 0
				}
				while (true) {
					if (state != 0) {
						if (item == null) {
							break
						}
						state = 0
					} else {
						// Pulls values until next returns null, which ends the sequence with
						// NoValue.
						val next = (delegate as ValueSource).next()
						if (next != null) {
							param = builder
							receiver = next
							label = 1
							// The result of yieldValue is not checked, and the body returns
							// suspended after every yield; the builder resumes it with label 1.
							builder.yieldValue(this, next)
							outcome = suspended
							break
						}
						item = null
						state = 1
					}
				}
				return outcome
			}
			else -> {
				val ref = delegate as ResultRef
				val canceled = GestureCanceled.INSTANCE
				val scope: PointerScope
				var finalEvent: Any? = null
				var mainEvent: Any? = null
				var state: Int
				// Label 1 resumes with the event from the pass stored in param, and label 2 with
				// the Final-pass event.
				when (label) {
					0 -> {
						ResultChecks.throwOnFailure(result)
						scope = receiver as PointerScope
						state = 0
					}
					1 -> {
						scope = receiver as PointerScope
						ResultChecks.throwOnFailure(result)
						mainEvent = result
						state = 1
					}
					2 -> {
						scope = receiver as PointerScope
						ResultChecks.throwOnFailure(result)
						finalEvent = result
						state = 2
					}
					else -> {
						Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
						return null
					}
				}
				loop@ while (true) {
					when (state) {
						0 -> {
							val pass = param as PointerPass
							receiver = scope
							label = 1
							mainEvent = scope.awaitPointerEvent(pass, this)
							if (mainEvent === suspended) {
								break@loop
							}
							state = 1
							continue@loop
						}
						1 -> {
							val pointerEvent = mainEvent as PointerEventData
							val changes = pointerEvent.changes
							val size = changes.size
							for (index in 0 until size) {
								// The first change that is not yet up decides what happens next;
								// only when every change is up does GestureUp report changes[0].
								if (!PointerChecks.changedToUp(changes[index] as PointerChange)) {
									// An event of type 2 ends the wait with GestureInterrupted
									// before any consumption or bounds check.
									if (pointerEvent.type == 2) {
										ref.value = GestureInterrupted.INSTANCE
										return outcome
									}
									val innerSize = changes.size
									for (inner in 0 until innerSize) {
										val change = changes[inner] as PointerChange
										// Any consumed change, or any change outside the node size
										// widened by the extended touch padding, cancels the
										// gesture.
										if (change.isConsumed() || PointerChecks.isOutOfBounds(change, scope.node.size, scope.extendedTouchPadding())) {
											ref.value = canceled
											return outcome
										}
									}
									receiver = scope
									label = 2
									// A second check on the Final pass follows: any change
									// consumed there also cancels, otherwise the wait starts over
									// on param's pass.
									finalEvent = scope.awaitPointerEvent(finalPass, this)
									if (finalEvent === suspended) {
										break@loop
									}
									state = 2
									continue@loop
								}
							}
							// Results travel through ref.value, and the coroutine itself finishes
							// with NoValue.
							ref.value = GestureUp(changes[0] as PointerChange)
							return outcome
						}
						else -> {
							val changes = (finalEvent as PointerEventData).changes
							val size = changes.size
							for (index in 0 until size) {
								if ((changes[index] as PointerChange).isConsumed()) {
									ref.value = canceled
									return outcome
								}
							}
							state = 0
							continue@loop
						}
					}
				}
				outcome = suspended
				return outcome
			}
		}
	}
}
