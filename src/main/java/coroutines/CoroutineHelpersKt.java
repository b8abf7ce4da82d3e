/*
 * Exposes static entry points for creating, intercepting and starting coroutines. Each one passes
 * its arguments unchanged to CoroutineUtils and returns that result, while the suspended marker
 * comes from the inherited CoroutineSupport. The class keeps no state of its own.
 */
package coroutines;

import app.functions.Function3;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutineHelpersKt extends CoroutineSupport {
   @NotNull
   public static Continuation createCoroutine(@NotNull Function1 $this$createCoroutine, @NotNull Continuation completion) {
      return CoroutineUtils.createCoroutine($this$createCoroutine, completion);
   }

   @NotNull
   public static Continuation createCoroutineReceiver(@NotNull Function2 $this$createCoroutine, Object receiver, @NotNull Continuation completion) {
      // Same forwarding as createCoroutine, except the receiver is handed through as given.
      return CoroutineUtils.createCoroutineReceiver($this$createCoroutine, receiver, completion);
   }

   @NotNull
   public static Continuation interceptContinuation(@NotNull Continuation $this$interceptContinuation) {
      return CoroutineUtils.interceptContinuation($this$interceptContinuation);
   }

   @Nullable
   public static Object invokeSuspendBlock(@NotNull Function3 $this$invokeSuspendBlock, Object receiver, Object param, @NotNull Continuation completion) {
      // The result is nullable per its annotation, so callers must check it before use.
      return CoroutineUtils.invokeSuspendBlock($this$invokeSuspendBlock, receiver, param, completion);
   }

   @Nullable
   public static Object startCoroutineReceiver(@NotNull Function2 $this$startCoroutineReceiver, Object receiver, @NotNull Continuation completion) {
      return CoroutineUtils.startCoroutineReceiver($this$startCoroutineReceiver, receiver, completion);
   }

   @NotNull
   public static Object getSuspendedMarker() {
      // Unlike the other methods, this reads through the inherited CoroutineSupport rather than
      // CoroutineUtils.
      return CoroutineSupport.getCoroutineSuspended();
   }
}
