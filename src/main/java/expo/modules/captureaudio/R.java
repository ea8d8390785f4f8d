package expo.modules.captureaudio;

public final class R {
    private R() {}
}
