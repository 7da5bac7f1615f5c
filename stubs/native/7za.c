/*
 * Stand-in for the native 7za library that com.quararex.Andro7z.Andro7za loads. It exports the
 * wrapper's two native methods and hands the work on to the 7za command (p7zip):
 * listing runs "7za l -slt ARCHIVE" and returns the paths of the entries that are not folders;
 * extracting runs "7za x ARCHIVE -oDIR FILES... -y", the caller passing "-oDIR" itself.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>

/* Runs argv with its standard output going to out_fd (or /dev/null when out_fd is -1). */
static pid_t spawn(char **argv, int out_fd) {
    pid_t pid = fork();
    if (pid == 0) {
        int fd = out_fd >= 0 ? out_fd : open("/dev/null", O_WRONLY);
        dup2(fd, STDOUT_FILENO);
        execvp(argv[0], argv);
        _exit(127);
    }
    return pid;
}

static int wait_for(pid_t pid) {
    int status;
    if (pid < 0 || waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT jint JNICALL Java_com_quararex_Andro7z_Andro7za_a7za_1extract_1contents(
        JNIEnv *env, jobject self, jstring archive, jstring outdir, jobjectArray files) {
    jsize count = files ? (*env)->GetArrayLength(env, files) : 0;
    char **argv = calloc(count + 6, sizeof(char *));
    int n = 0;
    argv[n++] = "7za";
    argv[n++] = "x";
    argv[n++] = (char *) (*env)->GetStringUTFChars(env, archive, NULL);
    argv[n++] = (char *) (*env)->GetStringUTFChars(env, outdir, NULL);
    for (jsize i = 0; i < count; i++) {
        jstring file = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        argv[n++] = (char *) (*env)->GetStringUTFChars(env, file, NULL);
    }
    argv[n++] = "-y";
    int result = wait_for(spawn(argv, -1));

    (*env)->ReleaseStringUTFChars(env, archive, argv[2]);
    (*env)->ReleaseStringUTFChars(env, outdir, argv[3]);
    for (jsize i = 0; i < count; i++) {
        jstring file = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        (*env)->ReleaseStringUTFChars(env, file, argv[4 + i]);
    }
    free(argv);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_quararex_Andro7z_Andro7za_a7za_1list_1contents(
        JNIEnv *env, jobject self, jstring archive) {
    const char *path = (*env)->GetStringUTFChars(env, archive, NULL);
    char *argv[] = { "7za", "l", "-slt", (char *) path, NULL };
    int fds[2];
    pipe(fds);
    pid_t pid = spawn(argv, fds[1]);
    close(fds[1]);

    FILE *out = fdopen(fds[0], "r");
    char line[4096], entry[4096] = "";
    char **names = NULL;
    int count = 0, listing = 0;
    while (fgets(line, sizeof line, out)) {
        line[strcspn(line, "\r\n")] = '\0';
        if (strcmp(line, "----------") == 0) {
            listing = 1;
        } else if (listing && strncmp(line, "Path = ", 7) == 0) {
            strcpy(entry, line + 7);
        } else if (listing && strncmp(line, "Attributes = ", 13) == 0 && line[13] != 'D' && entry[0]) {
            names = realloc(names, (count + 1) * sizeof(char *));
            names[count++] = strdup(entry);
            entry[0] = '\0';
        }
    }
    fclose(out);
    wait_for(pid);
    (*env)->ReleaseStringUTFChars(env, archive, path);

    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
        free(names[i]);
    }
    free(names);
    return result;
}
