package sdkserver;

/**
 * Part of the SDK server stand-in (see SdkServer): the JC SDK's endpoints (issue C).
 */
class JcEndpoints {

    static void register() {
    }
}
