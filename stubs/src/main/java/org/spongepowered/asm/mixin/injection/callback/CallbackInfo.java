// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin.injection.callback;

/** Passed to an @Inject handler of a void method; cancel() makes the target method return. */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    /**
     * Mixin's CallbackInfo also has getId() and isCancellable(); this stub lacks both.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (!cancellable) {
            throw new IllegalStateException("@Inject into " + name + " is not cancellable");
        }
        cancelled = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + ", cancelled=" + cancelled + "]";
    }
}
