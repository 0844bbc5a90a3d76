package sdkserver;

/**
 * Part of the SDK server stand-in (see SdkServer): the overseas SDK's endpoints (issue E).
 */
class OverseasEndpoints {

    static void register() {
    }
}
