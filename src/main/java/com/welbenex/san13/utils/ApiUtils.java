/*
 * Finds a running Windows process by executable name, opens it, reads or writes its memory at int
 * addresses, and gets its first module's base address, all through a kernel32 interface loaded
 * with JNA. Callers take the pid from the name lookup, open a handle, use the read and write
 * wrappers, then close the handle with closeHandle.
 */
package com.welbenex.san13.utils;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

/**
 * 进行特定进程的资源访问
 */
public class ApiUtils {
    /**
     * Loaded once with Unicode options, so the wide-character API variants are bound; every static
     * method shares this instance.
     */
    private static MyKernel32 myKernel32 = Native.loadLibrary(MyKernel32.class, W32APIOptions.UNICODE_OPTIONS);

    public static WinDef.DWORD getProcessIdBySzExeName(String szExeName) {
        if (szExeName != null) {
            Tlhelp32.PROCESSENTRY32.ByReference processEntry = new Tlhelp32.PROCESSENTRY32.ByReference();
            WinNT.HANDLE snapshot = myKernel32.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0));
            try {
                while (myKernel32.Process32Next(snapshot, processEntry)) {
                    String szExeFile = Native.toString(processEntry.szExeFile);
                    // The match is exact and case-sensitive, and the first matching entry's pid is
                    // returned.
                    if (szExeFile.equals(szExeName)) {
                        return processEntry.th32ProcessID;
                    }
                }
            } finally {
                // Runs on the early return too, so the snapshot handle is closed on every path.
                myKernel32.CloseHandle(snapshot);
            }
        }
        // Null when the name is null or no entry matches.
        return null;

    }


    public static boolean ReadProcessMemory(final WinNT.HANDLE handle, int lpBaseAddress, Memory lpBuffer, int nSize, IntByReference lpNumberOfBytesRead) {
        return myKernel32.ReadProcessMemory(handle,lpBaseAddress,lpBuffer,nSize,lpNumberOfBytesRead);
    }

    public static boolean WriteProcessMemory(final WinNT.HANDLE hProcess, int lpBaseAddress, Memory memory, int nSize, IntByReference lpNumberOfBytesWritten) {
        return myKernel32.WriteProcessMemory(hProcess, lpBaseAddress,memory,nSize,lpNumberOfBytesWritten);
    }

     /**
     * 打开进程，返回进程句柄
     * @param pid 要打开进程的pid
     * @return 进程的句柄
     */
    public static WinNT.HANDLE openProcess(int pid){
        return myKernel32.OpenProcess(0x1F0FFF,false,pid);
    }

    /**
     * 关闭进程句柄
     * @param handle openProcess返回的句柄
     */
    public static boolean closeHandle(WinNT.HANDLE handle){
        return myKernel32.CloseHandle(handle);
    }

    /**
     * 获得目标进程的模块地址
     * @param pid 目标进程的进程ID
     * @return 模块基地址
     */
    public static int getGameModuleAddress(WinDef.DWORD pid){
        MyKernel32.MODULEENTRY32.ByReference m32 = new MyKernel32.MODULEENTRY32.ByReference();
        // Only the first entry that Module32First returns is used.
        WinNT.HANDLE snapshot = myKernel32.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPMODULE, pid);
        try {
            if (myKernel32.Module32First(snapshot, m32)) {
                // Copying the pointer into native memory and reading an int back keeps the first
                // four bytes, the low 32 bits on little-endian Windows, matching the int addresses
                // the read and write wrappers take.
                Memory m = new Memory(Pointer.SIZE);
                m.setPointer(0, m32.modBaseAddr);
                return m.getInt(0);
            }
        } finally {
            myKernel32.CloseHandle(snapshot);
        }
        // Zero when no module entry could be read.
        return 0;
    }

}
