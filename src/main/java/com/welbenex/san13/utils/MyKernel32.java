/*
 * Declares, for JNA to bind, the kernel32 functions needed to find a running process and touch its
 * memory, plus the layout of one module snapshot entry. Under the Windows API,
 * CreateToolhelp32Snapshot gives a handle that Process32Next and Module32First walk, OpenProcess
 * gives the handle that ReadProcessMemory and WriteProcessMemory act on, and each handle is
 * released with CloseHandle.
 */
package com.welbenex.san13.utils;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

/**
 * kernel32 中 ApiUtils 用到的函数
 */
public interface MyKernel32 extends Library {

    WinNT.HANDLE CreateToolhelp32Snapshot(WinDef.DWORD dwFlags, WinDef.DWORD th32ProcessID);

    boolean Process32Next(WinNT.HANDLE hSnapshot, Tlhelp32.PROCESSENTRY32 lppe);

    /**
     * Windows fills the entry only if its dwSize already holds the structure's size, which the
     * MODULEENTRY32 constructor sets; modBaseAddr then gives the module's load address.
     */
    boolean Module32First(WinNT.HANDLE hSnapshot, MODULEENTRY32.ByReference lpme);

    WinNT.HANDLE OpenProcess(int dwDesiredAccess, boolean bInheritHandle, int dwProcessId);

    boolean ReadProcessMemory(WinNT.HANDLE hProcess, int lpBaseAddress, Pointer lpBuffer, int nSize, IntByReference lpNumberOfBytesRead);

    boolean WriteProcessMemory(WinNT.HANDLE hProcess, int lpBaseAddress, Pointer lpBuffer, int nSize, IntByReference lpNumberOfBytesWritten);

    boolean CloseHandle(WinNT.HANDLE hObject);

    /**
     * 模块快照中的一项（MODULEENTRY32W）
     */
    class MODULEENTRY32 extends Structure {
        public static class ByReference extends MODULEENTRY32 implements Structure.ByReference {
        }

        public WinDef.DWORD dwSize;
        public WinDef.DWORD th32ModuleID;
        public WinDef.DWORD th32ProcessID;
        public WinDef.DWORD GlblcntUsage;
        public WinDef.DWORD ProccntUsage;
        public Pointer modBaseAddr;
        public WinDef.DWORD modBaseSize;
        public WinDef.HMODULE hModule;
        public char[] szModule = new char[256];
        public char[] szExePath = new char[260];

        public MODULEENTRY32() {
            dwSize = new WinDef.DWORD(size());
        }

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays the fields out in memory in exactly this order, so names must match the
            // public fields and follow the native struct; moving one shifts every later field and
            // breaks size().
            return Arrays.asList("dwSize", "th32ModuleID", "th32ProcessID", "GlblcntUsage", "ProccntUsage",
                    "modBaseAddr", "modBaseSize", "hModule", "szModule", "szExePath");
        }
    }
}
