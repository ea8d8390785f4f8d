package expo.modules.uploadservice;

public final class R {
    private R() {}
}
