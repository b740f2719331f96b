/*
 * Stand-in for the native "encrypt" library that EncryptBase loads, which no registry serves:
 * its decrypt for com.selronex.encrypt.EncryptBase. The cipher is a XOR with the key built in
 * below; the server stand-in (stubs/server) encrypts the exam scripts with the same key.
 * Only decrypt is called by the app, so only decrypt is here.
 */
#include <jni.h>
#include <stdlib.h>

static const char KEY[] = "selronex-script-key";

JNIEXPORT jstring JNICALL
Java_com_selronex_encrypt_EncryptBase_decrypt(JNIEnv *env, jobject self, jbyteArray data, jint len)
{
    const jint keyLength = (jint) (sizeof(KEY) - 1);
    char *text = malloc((size_t) len + 1);
    jstring result;
    jint i;

    (void) self;
    if (text == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) text);
    for (i = 0; i < len; i++)
        text[i] ^= KEY[i % keyLength];
    text[len] = '\0';
    result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
