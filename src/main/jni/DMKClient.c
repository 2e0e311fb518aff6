/* libDMKClient: the native side of com.drabelia.CrystralHearts.ndk.DrabeLiaJni. */
#include <jni.h>
#include <openssl/sha.h>

/* The SHA-256 of the bytes, as 64 lowercase hex digits. */
JNIEXPORT jstring JNICALL
Java_com_drabelia_CrystralHearts_ndk_DrabeLiaJni_getSHA256Key(JNIEnv *env, jobject self, jbyteArray input)
{
    static const char hex[] = "0123456789abcdef";
    unsigned char digest[SHA256_DIGEST_LENGTH];
    char text[2 * SHA256_DIGEST_LENGTH + 1];
    jsize length = (*env)->GetArrayLength(env, input);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    int i;

    SHA256((const unsigned char *) bytes, (size_t) length, digest);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    for (i = 0; i < SHA256_DIGEST_LENGTH; i++) {
        text[2 * i] = hex[digest[i] >> 4];
        text[2 * i + 1] = hex[digest[i] & 15];
    }
    text[2 * SHA256_DIGEST_LENGTH] = '\0';
    return (*env)->NewStringUTF(env, text);
}
