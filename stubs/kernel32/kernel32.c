/*
 * Stand-in for Windows' kernel32 on Linux: the few functions that MyKernel32 calls, under the
 * names JNA looks up with W32APIOptions.UNICODE_OPTIONS, doing the work on /proc and with
 * process_vm_readv / process_vm_writev. Preload it (LD_PRELOAD) into the JVM that runs the program,
 * so that ApiUtils, which loads MyKernel32 with no library name, finds these functions.
 * Structures are laid out as JNA lays them out here: wchar_t is JNA's char, long its NativeLong.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/uio.h>
#include <wchar.h>

#define TH32CS_SNAPPROCESS 2

typedef struct {
    uint32_t dwSize, cntUsage, th32ProcessID;
    uintptr_t th32DefaultHeapID;
    uint32_t th32ModuleID, cntThreads, th32ParentProcessID;
    long pcPriClassBase;
    uint32_t dwFlags;
    wchar_t szExeFile[260];
} PROCESSENTRY32W;

typedef struct {
    uint32_t dwSize, th32ModuleID, th32ProcessID, GlblcntUsage, ProccntUsage;
    void *modBaseAddr;
    uint32_t modBaseSize;
    void *hModule;
    wchar_t szModule[256];
    wchar_t szExePath[260];
} MODULEENTRY32W;

/* Every handle: a process (pid), or a snapshot of the processes (pids, next) or of pid's modules. */
typedef struct {
    int pid, count, next;
    int *pids;
} handle_t;

void *CreateToolhelp32Snapshot(uint32_t flags, uint32_t pid) {
    handle_t *h = calloc(1, sizeof *h);
    h->pid = pid;
    if (flags & TH32CS_SNAPPROCESS) {
        DIR *proc = opendir("/proc");
        struct dirent *e;
        while ((e = readdir(proc)) != NULL)
            if (isdigit((unsigned char) e->d_name[0])) {
                h->pids = realloc(h->pids, (h->count + 1) * sizeof *h->pids);
                h->pids[h->count++] = atoi(e->d_name);
            }
        closedir(proc);
    }
    return h;
}

int Process32NextW(handle_t *snapshot, PROCESSENTRY32W *entry) {
    while (snapshot->next < snapshot->count) {
        int pid = snapshot->pids[snapshot->next++];
        char path[64], comm[64] = "";
        snprintf(path, sizeof path, "/proc/%d/comm", pid);
        FILE *f = fopen(path, "r");
        if (f == NULL)
            continue;  /* the process has ended since the snapshot */
        if (fgets(comm, sizeof comm, f) != NULL)
            comm[strcspn(comm, "\n")] = 0;
        fclose(f);
        entry->th32ProcessID = pid;
        for (size_t i = 0; i < sizeof comm; i++)
            entry->szExeFile[i] = (unsigned char) comm[i];
        return 1;
    }
    return 0;
}

int Module32FirstW(handle_t *snapshot, MODULEENTRY32W *entry) {
    char path[64];
    unsigned long start, end;
    snprintf(path, sizeof path, "/proc/%d/maps", snapshot->pid);
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 0;
    int found = fscanf(f, "%lx-%lx", &start, &end) == 2;
    fclose(f);
    if (found) {
        entry->th32ProcessID = snapshot->pid;
        entry->modBaseAddr = (void *) start;
        entry->modBaseSize = end - start;
    }
    return found;
}

void *OpenProcess(uint32_t access, int inherit, uint32_t pid) {
    return CreateToolhelp32Snapshot(0, pid);
}

static int move(handle_t *process, int address, void *buffer, int size, int *moved, int write) {
    struct iovec local = {buffer, size};
    struct iovec remote = {(void *) (uintptr_t) (uint32_t) address, size};
    ssize_t n = write ? process_vm_writev(process->pid, &local, 1, &remote, 1, 0)
                      : process_vm_readv(process->pid, &local, 1, &remote, 1, 0);
    if (moved != NULL)
        *moved = n < 0 ? 0 : (int) n;
    return n == size;
}

int ReadProcessMemory(handle_t *process, int address, void *buffer, int size, int *read) {
    return move(process, address, buffer, size, read, 0);
}

int WriteProcessMemory(handle_t *process, int address, void *buffer, int size, int *written) {
    return move(process, address, buffer, size, written, 1);
}

int CloseHandle(handle_t *handle) {
    free(handle->pids);
    free(handle);
    return 1;
}
