package unnamed;

public final class KtorShutdownConfig {
    /**
     * Default endpoint path. It is mutable and may be reassigned.
     */
    public String path = "/ktor/application/shutdown";
    public final SwitchFunction2 shutdownHandler = new SwitchFunction2(0);

    public KtorShutdownConfig() {
        // Reading the static field makes sure ShutdownHooks is initialized.
        int i = ShutdownHooks.ORDER;
    }
}
