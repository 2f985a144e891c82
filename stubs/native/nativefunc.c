/*
 * Stand-in for the native image library behind com.prinotra.android.BestieCam.NativeFunc, which
 * is not part of this project and which no served package replaces.
 *
 * - Pixel slots are real: init(w, h) allocates slots 0-3 of w*h ARGB ints; setRowPixels and
 *   getRowPixels copy one row (slot, y, pixels). A slot that was never written reads as slot 0.
 *   onStartEditor, onEndEditor and onEndSubMode copy between the committed image (slot 1) and the
 *   working copy (slot 2).
 * - Slot 3 is the filter stage. A photo written there is the base the open editor's result is
 *   built from; as nothing is computed on it, it becomes the working copy too (slot 2), which
 *   onEndEditor(1) keeps. procCurveFilter leaves its result, slot 3, holding its source, slot 2.
 * - Faces are a template, not a detection: facialDetect reports one face placed by a fixed
 *   template scaled to the init size (68 landmarks and the box for a 140-float buffer, otherwise
 *   the box alone).
 * - No effect is computed: every other call that the Java code makes leaves the pixels as they
 *   are and returns 0.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 4
#define FN(name) Java_com_prinotra_android_BestieCam_NativeFunc_##name

static int width, height;
static jint *slot[SLOTS];
static int written[SLOTS];

static jint *pixelsOf(int s) {
    if (s < 0 || s >= SLOTS || !slot[s]) return NULL;
    return written[s] ? slot[s] : slot[0];
}

static void copySlot(int dst, int src) {
    jint *from = pixelsOf(src);
    if (!from || !slot[dst] || from == slot[dst]) { written[dst] = 1; return; }
    memcpy(slot[dst], from, sizeof(jint) * width * height);
    written[dst] = 1;
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jclass cls, jint w, jint h) {
    for (int i = 0; i < SLOTS; i++) {
        free(slot[i]);
        slot[i] = calloc((size_t) w * h, sizeof(jint));
        written[i] = 0;
    }
    width = w;
    height = h;
    return 0;
}

JNIEXPORT void JNICALL FN(setRowPixels)(JNIEnv *env, jclass cls, jint s, jint y, jintArray px) {
    if (s < 0 || s >= SLOTS || !slot[s] || y < 0 || y >= height) return;
    if (!written[s]) {
        if (s != 0 && slot[0]) memcpy(slot[s], slot[0], sizeof(jint) * width * height);
        written[s] = 1;
    }
    jsize n = (*env)->GetArrayLength(env, px);
    (*env)->GetIntArrayRegion(env, px, 0, n < width ? n : width, slot[s] + (size_t) y * width);
    if (s == 3) FN(setRowPixels)(env, cls, 2, y, px);
}

JNIEXPORT void JNICALL FN(getRowPixels)(JNIEnv *env, jclass cls, jint s, jint y, jintArray px) {
    jint *from = pixelsOf(s);
    if (!from || y < 0 || y >= height) return;
    jsize n = (*env)->GetArrayLength(env, px);
    (*env)->SetIntArrayRegion(env, px, 0, n < width ? n : width, from + (size_t) y * width);
}

JNIEXPORT void JNICALL FN(onStartEditor)(JNIEnv *env, jclass cls, jint mode) { copySlot(2, 1); }

JNIEXPORT void JNICALL FN(onEndEditor)(JNIEnv *env, jclass cls, jint keep) {
    if (keep) copySlot(1, 2); else copySlot(2, 1);
}

JNIEXPORT void JNICALL FN(onEndSubMode)(JNIEnv *env, jclass cls, jint keep) {
    if (keep) copySlot(1, 2); else copySlot(2, 1);
}

/* The template: 68 landmarks in the common order, as fractions of the face box. */
static const float TEMPLATE[68][2] = {
    {0.00f,0.20f},{0.01f,0.33f},{0.03f,0.46f},{0.06f,0.58f},{0.11f,0.70f},{0.18f,0.80f},
    {0.27f,0.89f},{0.38f,0.96f},{0.50f,1.00f},{0.62f,0.96f},{0.73f,0.89f},{0.82f,0.80f},
    {0.89f,0.70f},{0.94f,0.58f},{0.97f,0.46f},{0.99f,0.33f},{1.00f,0.20f},
    {0.10f,0.16f},{0.17f,0.11f},{0.25f,0.10f},{0.33f,0.11f},{0.40f,0.14f},
    {0.60f,0.14f},{0.67f,0.11f},{0.75f,0.10f},{0.83f,0.11f},{0.90f,0.16f},
    {0.50f,0.25f},{0.50f,0.35f},{0.50f,0.45f},{0.50f,0.55f},
    {0.41f,0.61f},{0.45f,0.63f},{0.50f,0.64f},{0.55f,0.63f},{0.59f,0.61f},
    {0.22f,0.33f},{0.27f,0.30f},{0.33f,0.30f},{0.38f,0.33f},{0.33f,0.36f},{0.27f,0.36f},
    {0.62f,0.33f},{0.67f,0.30f},{0.73f,0.30f},{0.78f,0.33f},{0.73f,0.36f},{0.67f,0.36f},
    {0.35f,0.78f},{0.40f,0.75f},{0.45f,0.73f},{0.50f,0.74f},{0.55f,0.73f},{0.60f,0.75f},
    {0.65f,0.78f},{0.60f,0.82f},{0.55f,0.84f},{0.50f,0.85f},{0.45f,0.84f},{0.40f,0.82f},
    {0.37f,0.78f},{0.45f,0.77f},{0.50f,0.78f},{0.55f,0.77f},{0.63f,0.78f},{0.55f,0.79f},
    {0.50f,0.80f},{0.45f,0.79f}
};

JNIEXPORT jint JNICALL FN(facialDetect)(JNIEnv *env, jclass cls, jfloatArray out, jint maxFaces) {
    if (width <= 0 || height <= 0 || maxFaces <= 0) return 0;
    float side = 0.5f * (width < height ? width : height);
    float left = (width - side) / 2, top = (height - side * 1.2f) / 2;
    float box[4] = {left, top, left + side, top + side * 1.2f};
    jsize n = (*env)->GetArrayLength(env, out);
    if (n >= 140) {
        float p[140];
        for (int i = 0; i < 68; i++) {
            p[i * 2] = left + TEMPLATE[i][0] * side;
            p[i * 2 + 1] = top + TEMPLATE[i][1] * side * 1.2f;
        }
        memcpy(p + 136, box, sizeof(box));
        (*env)->SetFloatArrayRegion(env, out, 0, 140, p);
    } else if (n >= 4) {
        (*env)->SetFloatArrayRegion(env, out, 0, 4, box);
    }
    return 1;
}

/* Effects: no pixels change; procCurveFilter's result slot takes its source. */
JNIEXPORT jint JNICALL FN(procImageEffect)(JNIEnv *env, jclass cls, jint w, jint h, jbyteArray data) { return 0; }
JNIEXPORT jint JNICALL FN(procImageFilter)(JNIEnv *env, jclass cls, jint w, jint h, jint filterId) { return 0; }
JNIEXPORT jint JNICALL FN(procCurveFilter)(JNIEnv *env, jclass cls, jfloatArray detectData, jint maxFaces, jint maskTex, jint groupCount) {
    copySlot(3, 2);
    return 0;
}
JNIEXPORT jint JNICALL FN(procImageHeal)(JNIEnv *env, jclass cls, jint id, jint force, jint x, jint y, jint w, jint h, jbyteArray px) { return 0; }
JNIEXPORT jint JNICALL FN(procImageSlim)(JNIEnv *env, jclass cls, jint id, jint x1, jint y1, jint x2, jint y2) { return 0; }
JNIEXPORT void JNICALL FN(procAutoRetouch)(JNIEnv *env, jclass cls, jint id, jdouble v1, jdouble v2) {}
JNIEXPORT void JNICALL FN(procBeautySkin)(JNIEnv *env, jclass cls, jint id, jint strength, jint level) {}
