/*
 * Shows a window that lists a fixed set of names with row numbers. A timer finds a running process
 * by its executable name, opens it, and reads its memory to tell whether a session has begun.
 * While a session is running, extra names are read from a run of records in that process and
 * appended to the table, and they are removed again once the session ends. The search field and
 * query button select and scroll to a name by exact match. The swap button writes the selected
 * row's number into the process. The timer task and the swap listener share the handle, module
 * address and play flag, and both run on the event dispatch thread.
 */
package com.welbenex.san13.window;

import com.welbenex.san13.utils.ApiUtils;
import com.spreada.utils.chinese.ZHConverter;
import com.sun.jna.Memory;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;

public class San13Window {

	/**
	 * Runs myTimerTask. The timer is created with the instance, so its thread exists before
	 * initialize schedules the task at its end.
	 */
	private Timer timer = new Timer();
	/**
	 * Base names. An entry's array index is its table row, the number shown in the first column,
	 * and the value the swap button writes. Added names are numbered from the array length upward.
	 */
	private static String[] nameArray = {"\u963f\u4f1a\u5583", "\u97e6\u662d", "\u4f0a\u7c4d", "\u5c39\u8d4f",
			"\u5c39\u5927\u76ee", "\u5c39\u9ed8", "\u4e8e\u7981", "\u4e8e\u8be0", "\u536b\u74d8", "\u8881\u9057",
			"\u8881\u80e4", "\u960e\u5b87", "\u8881\u6da3", "\u8881\u7199", "\u960e\u884c", "\u960e\u67d4",
			"\u8881\u672f", "\u8881\u5c1a", "\u8881\u7ecd", "\u960e\u8c61", "\u8881\u8c2d", "\u960e\u5703",
			"\u8881\u71ff", "\u738b\u5a01", "\u738b\u5141", "\u738b\u57fa", "\u738b\u9880", "\u738b\u5321",
			"\u738b\u4e1a", "\u738b\u7ecf", "\u738b\u4f09", "\u738b\u6d51", "\u738b\u7cb2", "\u738b\u8129",
			"\u738b\u620e", "\u738b\u8083", "\u738b\u6fec", "\u738b\u7965", "\u533a\u661f", "\u738b\u53cc",
			"\u738b\u5fe0", "\u738b\u6636", "\u738b\u97ec", "\u738b\u60c7", "\u738b\u5e73", "\u738b\u752b",
			"\u738b\u95e8", "\u738b\u51cc", "\u738b\u7d2f", "\u738b\u6717", "\u6e29\u6062", "\u4f55\u664f",
			"\u84af\u8d8a", "\u84af\u826f", "\u8d3e\u534e", "\u534e\u8988", "\u8d3e\u9035", "\u4f55\u4eea",
			"\u534e\u6b46", "\u8d3e\u8be9", "\u90ed\u5955", "\u90ed\u5609", "\u9102\u7115", "\u90ed\u6c5c",
			"\u4e50\u5c31", "\u970d\u5cfb", "\u90dd\u662d", "\u4e50\u8fdb", "\u90ed\u77f3", "\u4e50\u7d9d",
			"\u90ed\u56fe", "\u90dd\u840c", "\u90ed\u6538\u4e4b", "\u970d\u5f0b", "\u90ed\u6dee", "\u590f\u4faf\u5a01",
			"\u590f\u4faf\u6e0a", "\u590f\u4faf\u6069", "\u590f\u4faf\u548c", "\u590f\u4faf\u60e0",
			"\u590f\u4faf\u7384", "\u590f\u4faf\u5c1a", "\u590f\u4faf\u5fb7", "\u590f\u4faf\u60c7",
			"\u590f\u4faf\u9738", "\u590f\u4faf\u6959", "\u8d3e\u5145", "\u4f55\u690d", "\u4f55\u8fdb", "\u8d3a\u9f50",
			"\u8d3e\u8303", "\u534e\u96c4", "\u5173\u5f5d", "\u97e9\u80e4", "\u5173\u7fbd", "\u6853\u9636",
			"\u7ba1\u4ea5", "\u6bcc\u4e18\u4fed", "\u6bcc\u4e18\u79c0", "\u6bcc\u4e18\u7538", "\u97e9\u7384",
			"\u97e9\u6d69", "\u5173\u5174", "\u5173\u7d22", "\u97e9\u9042", "\u97e9\u5d69", "\u5173\u9756",
			"\u97e9\u66b9", "\u961a\u6cfd", "\u97e9\u5fe0", "\u5173\u7edf", "\u97e9\u5f53", "\u97e9\u5fb7",
			"\u7518\u5b81", "\u6853\u8303", "\u97e9\u99a5", "\u5173\u5e73", "\u7b80\u96cd", "\u989c\u826f",
			"\u9b4f\u5ef6", "\u9eb4\u4e49", "\u620f\u5fd7\u624d", "\u9b4f\u7eed", "\u9b4f\u8bbd", "\u9b4f\u6538",
			"\u725b\u91d1", "\u4e18\u5efa", "\u725b\u8f85", "\u4e18\u672c", "\u59dc\u7ef4", "\u5de9\u5fd7",
			"\u6865\u8564", "\u9f9a\u90fd", "\u6865\u7441", "\u8bb8\u4eea", "\u8bb8\u8d21", "\u8bb8\u9756",
			"\u8bb8\u891a", "\u8bb8\u6538", "\u59ab\u89c8", "\u7eaa\u7075", "\u91d1\u794e", "\u91d1\u73af\u4e09\u7ed3",
			"\u91d1\u65cb", "\u865e\u6c5c", "\u865e\u7ffb", "\u90a2\u9053\u8363", "\u90e4\u6b63", "\u4e25\u989c",
			"\u7275\u5f18", "\u4e25\u7eb2", "\u4e25\u756f", "\u7275\u62db", "\u4e25\u653f", "\u4e25\u767d\u864e",
			"\u4e25\u8206", "\u5434\u61ff", "\u4faf\u97f3", "\u9ec4\u76d6", "\u9ad8\u5e72", "\u9ec4\u6743",
			"\u9ec4\u7693", "\u9ad8\u67d4", "\u9ad8\u987a", "\u9ad8\u7fd4", "\u9ad8\u5347", "\u9ec4\u5d07",
			"\u4faf\u6210", "\u4faf\u9009", "\u9ec4\u7956", "\u516c\u5b59\u8d8a", "\u516c\u5b59\u6e0a",
			"\u516c\u5b59\u606d", "\u516c\u5b59\u5eb7", "\u516c\u5b59\u74d2", "\u516c\u5b59\u7eed",
			"\u516c\u5b59\u5ea6", "\u516c\u5b59\u8303", "\u9ec4\u5fe0", "\u5b54\u4f37", "\u9ad8\u5b9a",
			"\u9ad8\u5802\u9686", "\u9ad8\u6c9b", "\u7687\u752b\u5d69", "\u5b54\u878d", "\u9ad8\u89c8", "\u5434\u5de8",
			"\u56fd\u6e0a", "\u5434\u666f", "\u543e\u5f66", "\u5434\u7eb2", "\u543e\u7cb2", "\u80e1\u8d28",
			"\u5434\u8d28", "\u80e1\u8f66\u513f", "\u80e1\u9075", "\u80e1\u8f78", "\u80e1\u6d4e", "\u987e\u8c2d",
			"\u5140\u7a81\u9aa8", "\u80e1\u73ed", "\u5434\u73ed", "\u80e1\u594b", "\u987e\u96cd", "\u5434\u5170",
			"\u80e1\u70c8", "\u5d14\u7430", "\u8521\u548c", "\u8521\u4e2d", "\u8521\u7441", "\u5d14\u6797",
			"\u5de6\u5955", "\u7b2e\u878d", "\u58eb\u58f9", "\u58eb\u5fbd", "\u58eb\u5321", "\u65bd\u6714",
			"\u5e08\u7e82", "\u58eb\u7947", "\u58eb\u71ee", "\u53f8\u9a6c\u61ff", "\u53f8\u9a6c\u708e",
			"\u53f8\u9a6c\u5e08", "\u53f8\u9a6c\u662d", "\u53f8\u9a6c\u4f37", "\u53f8\u9a6c\u5b5a",
			"\u53f8\u9a6c\u671b", "\u53f8\u9a6c\u6538", "\u53f8\u9a6c\u6717", "\u58eb\u6b66", "\u8f66\u5191",
			"\u6c99\u6469\u67ef", "\u6731\u5f02", "\u5468\u6615", "\u5468\u6602", "\u5468\u65e8", "\u5468\u4ed3",
			"\u5468\u6cf0", "\u5dde\u6cf0", "\u5468\u671d", "\u5468\u9c82", "\u5468\u745c", "\u6731\u6853",
			"\u6731\u636e", "\u6731\u94c4", "\u6731\u5101", "\u6731\u7136", "\u6731\u6cbb", "\u6731\u8912",
			"\u6731\u7075", "\u8340\u5f67", "\u6df3\u4e8e\u743c", "\u8340\u9857", "\u8340\u52d7", "\u8340\u8c0c",
			"\u8340\u6538", "\u7126\u5f5d", "\u949f\u6bd3", "\u848b\u742c", "\u949f\u4f1a", "\u848b\u5e72",
			"\u848b\u4e49\u6e20", "\u848b\u94a6", "\u8c2f\u5468", "\u848b\u8212", "\u7126\u89e6", "\u848b\u6d4e",
			"\u5411\u5ba0", "\u848b\u73ed", "\u848b\u658c", "\u949f\u7e47", "\u949f\u79bb\u7267", "\u5411\u6717",
			"\u5f90\u8363", "\u8bf8\u845b\u606a", "\u8bf8\u845b\u4e54", "\u8bf8\u845b\u747e", "\u8bf8\u845b\u5747",
			"\u8bf8\u845b\u7eea", "\u8bf8\u845b\u5c1a", "\u8bf8\u845b\u9753", "\u8bf8\u845b\u77bb",
			"\u8bf8\u845b\u8bde", "\u8bf8\u845b\u4eae", "\u5f90\u6643", "\u5f90\u8d28", "\u5f90\u5eb6", "\u5f90\u76db",
			"\u5f90\u9088", "\u6c88\u83b9", "\u7533\u4eea", "\u4efb\u5cfb", "\u8f9b\u655e", "\u7533\u803d",
			"\u5ba1\u914d", "\u8f9b\u6bd8", "\u8f9b\u8bc4", "\u79e6\u5b93", "\u79e6\u6717", "\u772d\u5143\u8fdb",
			"\u772d\u56fa", "\u90b9\u9756", "\u90b9\u4e39", "\u6210\u5b9c", "\u6210\u516c\u82f1", "\u76db\u66fc",
			"\u77f3\u82de", "\u859b\u83b9", "\u859b\u73dd", "\u859b\u7efc", "\u5168\u794e", "\u5168\u603f",
			"\u5355\u7ecf", "\u5168\u5c1a", "\u5168\u742e", "\u5168\u7aef", "\u66f9\u5b87", "\u66f9\u53e1",
			"\u66f9\u5942", "\u66f9\u7fb2", "\u66f9\u4f11", "\u66f9\u8bad", "\u5b8b\u5baa", "\u5b8b\u8c26",
			"\u66f9\u6602", "\u66f9\u6d2a", "\u81e7\u6d2a", "\u66f9\u7eaf", "\u66f9\u5f70", "\u66f9\u690d",
			"\u66f9\u771f", "\u66f9\u4ec1", "\u66f9\u6027", "\u66f9\u64cd", "\u66f9\u723d", "\u66f9\u51b2",
			"\u81e7\u9738", "\u66f9\u4e15", "\u66f9\u8c79", "\u66f9\u82b3", "\u66f9\u9ae6", "\u66f9\u718a",
			"\u6cae\u6388", "\u82cf\u98de", "\u7956\u8302", "\u82cf\u7531", "\u5b59\u5f02", "\u5b59\u548c",
			"\u5b59\u6853", "\u5b59\u89c2", "\u5b59\u5180", "\u5b59\u4f11", "\u5b59\u5321", "\u5b59\u6b46",
			"\u5b59\u5e72", "\u5b59\u575a", "\u5b59\u6743", "\u5b59\u768e", "\u5b59\u7693", "\u5b59\u7b56",
			"\u5b59\u79c0", "\u5b59\u5cfb", "\u5b59\u97f6", "\u5b59\u9759", "\u5b59\u4ef2", "\u5b59\u7d9d",
			"\u5b59\u767b", "\u5b59\u745c", "\u5b59\u7fca", "\u5b59\u4eae", "\u5b59\u793c", "\u5b59\u6717",
			"\u6234\u5458", "\u592a\u53f2\u4eab", "\u592a\u53f2\u6148", "\u5e26\u6765\u6d1e\u4e3b", "\u6234\u9675",
			"\u6735\u601d\u5927\u738b", "\u8c2d\u96c4", "\u5f20\u5141", "\u8d75\u4e91", "\u5f20\u536b", "\u5f20\u82f1",
			"\u5f20\u71d5", "\u5f20\u6a2a", "\u5f20\u6e29", "\u5f20\u534e", "\u5f20\u95ff", "\u5f20\u89d2",
			"\u5f20\u65e2", "\u5f20\u4f11", "\u5f20\u7403", "\u5f20\u4e3e", "\u5f20\u5db7", "\u5f20\u52cb",
			"\u5f20\u864e", "\u5f20\u7eae", "\u5f20\u90c3", "\u8d75\u5e7f", "\u8d75\u5f18", "\u5f20\u7ee3",
			"\u5f20\u7f09", "\u5f20\u7eaf", "\u5f20\u9075", "\u5f20\u662d", "\u5f20\u677e", "\u5f20\u7ecd",
			"\u5f20\u627f", "\u5f20\u4efb", "\u5f20\u6d4e", "\u5f20\u8fbe", "\u5f20\u8d85", "\u5f20\u608c",
			"\u8d75\u7edf", "\u5f20\u7279", "\u5f20\u5357", "\u5f20\u9088", "\u8d75\u8303", "\u5f20\u98de",
			"\u5f20\u5e03", "\u5f20\u5b9d", "\u5f20\u82de", "\u5f20\u66fc\u6210", "\u5f20\u6768", "\u5f20\u7ffc",
			"\u5f20\u6881", "\u5f20\u8fbd", "\u8d75\u7d2f", "\u5f20\u9c81", "\u9648\u5e94", "\u9648\u6a2a",
			"\u9648\u7eaa", "\u9648\u5bab", "\u9648\u77eb", "\u9648\u7fa4", "\u9648\u73ea", "\u9648\u9a9e",
			"\u9648\u7947", "\u9648\u5bff", "\u9648\u5f0f", "\u9648\u9707", "\u9648\u6cf0", "\u9648\u767b",
			"\u9648\u5230", "\u9648\u8868", "\u9648\u6b66", "\u9648\u5170", "\u9648\u7433", "\u7a0b\u6631",
			"\u7a0b\u8fdc\u5fd7", "\u4e01\u4eea", "\u7a0b\u94f6", "\u4e01\u539f", "\u7a0b\u666e", "\u7a0b\u6b66",
			"\u7a0b\u79c9", "\u4e01\u5c01", "\u4e01\u5949", "\u5178\u97e6", "\u7530\u6977", "\u7530\u7eed",
			"\u7530\u7574", "\u7530\u4e30", "\u5178\u6ee1", "\u7530\u8c6b", "\u8463\u5141", "\u6ed5\u80e4",
			"\u8463\u548c", "\u9093\u827e", "\u515a\u5747", "\u8463\u53a5", "\u9676\u8c26", "\u9093\u8d24",
			"\u5510\u54a8", "\u9093\u829d", "\u8463\u88ad", "\u6ed5\u8129", "\u9676\u6fec", "\u8463\u627f",
			"\u8463\u662d", "\u8463\u5353", "\u9093\u5fe0", "\u8463\u671d", "\u8463\u837c\u90a3", "\u8463\u65fb",
			"\u9093\u8302", "\u675c\u757f", "\u675c\u9884", "\u88f4\u5143\u7ecd", "\u88f4\u79c0", "\u9a6c\u73a9",
			"\u9a6c\u4f11", "\u9a6c\u94a7", "\u6ce2\u624d", "\u9a6c\u9075", "\u9a6c\u8c21", "\u9a6c\u5cb1",
			"\u9a6c\u5fe0", "\u9a6c\u8d85", "\u9a6c\u94c1", "\u9a6c\u817e", "\u9a6c\u9088", "\u9a6c\u826f",
			"\u4e07\u5f67", "\u8303\u5f4a", "\u6a0a\u5efa", "\u6f58\u6fec", "\u6f58\u748b", "\u6a0a\u7a20",
			"\u6a0a\u80fd", "\u6f58\u51e4", "\u8d39\u794e", "\u5351\u884d", "\u8d39\u8bd7", "\u7cdc\u7afa",
			"\u7cdc\u82b3", "\u8d39\u8000", "\u6b66\u5b89\u56fd", "\u51af\u4e60", "\u5085\u560f", "\u5085\u58eb\u4ec1",
			"\u5085\u4f65", "\u5085\u5dfd", "\u5085\u5f64", "\u6587\u9e2f", "\u6587\u94a6", "\u6587\u864e",
			"\u6587\u4e11", "\u6587\u8058", "\u535e\u559c", "\u65b9\u60a6", "\u5e9e\u4f1a", "\u5fd9\u7259\u957f",
			"\u9022\u7eaa", "\u5e9e\u7fb2", "\u9c8d\u4fe1", "\u6cd5\u6b63", "\u5e9e\u7edf", "\u5e9e\u5fb7",
			"\u9c8d\u9686", "\u6b65\u534f", "\u7a46\u987a", "\u6fee\u9633\u5174", "\u6728\u9e7f\u5927\u738b",
			"\u6b65\u9a98", "\u6b65\u9610", "\u6ee1\u5ba0", "\u6bdb\u73a0", "\u5b5f\u83b7", "\u5b5f\u5efa",
			"\u5b5f\u5b97", "\u5b5f\u8fbe", "\u5b5f\u4f18", "\u4fde\u6d89", "\u6768\u6000", "\u96cd\u95ff",
			"\u6768\u4eea", "\u6768\u6b23", "\u7f8a\u795c", "\u6768\u5f18", "\u6768\u6602", "\u6768\u6d4e",
			"\u6768\u4e11", "\u6768\u8129", "\u6768\u79cb", "\u6768\u677e", "\u6768\u4efb", "\u6768\u795a",
			"\u6768\u8087", "\u6768\u67cf", "\u6768\u961c", "\u6768\u5949", "\u6768\u950b", "\u96f7\u94dc",
			"\u96f7\u8584", "\u9a86\u7edf", "\u7f57\u5baa", "\u674e\u5f02", "\u674e\u6062", "\u674e\u5095",
			"\u674e\u582a", "\u9646\u51ef", "\u9646\u6297", "\u9646\u7ee9", "\u9646\u900a", "\u674e\u4e25",
			"\u674e\u5112", "\u674e\u8083", "\u674e\u80dc", "\u674e\u901a", "\u674e\u5178", "\u674e\u4e30",
			"\u5218\u7109", "\u5218\u749d", "\u5218\u7426", "\u5218\u865e", "\u5218\u52cb", "\u5218\u8d24",
			"\u7559\u8d5e", "\u5218\u5faa", "\u5218\u748b", "\u5218\u52ad", "\u5218\u4e1e", "\u5218\u8c0c",
			"\u5218\u7985", "\u5218\u742e", "\u5218\u5cb1", "\u5218\u5ea6", "\u5218\u5df4", "\u5218\u78d0",
			"\u5218\u5907", "\u5218\u8868", "\u5218\u99a5", "\u7559\u5e73", "\u5218\u8f9f", "\u5218\u5c01",
			"\u5218\u6654", "\u5218\u7e47", "\u7559\u7565", "\u5415\u5a01\u749c", "\u5ed6\u5316", "\u6881\u5174",
			"\u6881\u7eb2", "\u6881\u4e60", "\u6881\u7eea", "\u51cc\u64cd", "\u51cc\u7edf", "\u5ed6\u7acb",
			"\u5415\u51ef", "\u5415\u636e", "\u5415\u8654", "\u5415\u65f7", "\u5415\u7fd4", "\u5415\u5cb1",
			"\u5415\u8303", "\u5415\u5e03", "\u5415\u8499", "\u4f26\u76f4", "\u51b7\u82de", "\u5a04\u572d",
			"\u697c\u7384", "\u9c81\u6dd1", "\u9c81\u8083", "\u5362\u690d", "\u795d\u878d", "\u738b\u5f02",
			"\u738b\u5143\u59ec", "\u90ed\u6c0f", "\u590f\u4faf\u6c0f", "\u590f\u4faf\u4ee4\u5973", "\u4f55\u6c0f",
			"\u82b1\u9b18", "\u5173\u94f6\u5c4f", "\u7518\u6c0f", "\u9ec4\u6708\u82f1", "\u5434\u56fd\u592a",
			"\u8521\u7430", "\u8521\u6c0f", "\u5c0f\u4e54", "\u5f90\u6c0f", "\u8f9b\u5baa\u82f1", "\u7504\u6c0f",
			"\u90b9\u6c0f", "\u66f9\u8282", "\u5b59\u6c0f", "\u5b59\u5c1a\u9999", "\u5b59\u9c81\u80b2",
			"\u5b59\u9c81\u73ed", "\u5927\u4e54", "\u5f20\u6c0f", "\u5f20\u6625\u534e", "\u8c82\u8749",
			"\u9a6c\u4e91\u7984", "\u6a0a\u6c0f", "\u7cdc\u6c0f", "\u535e\u6c0f", "\u9c8d\u4e09\u5a18",
			"\u6b65\u7ec3\u5e08", "\u5218\u6c0f", "\u5415\u73b2\u7eee", "\u595a\u6ce5", "\u571f\u5b89", "\u5218\u80c4",
			"\u8f72\u6bd4\u80fd", "\u4e18\u529b\u5c45", "\u8e4b\u987f", "\u6b65\u5ea6\u6839", "\u697c\u73ed",
			"\u65bc\u592b\u7f57", "\u547c\u53a8\u6cc9", "\u5218\u8c79", "\u9ec4\u4e71", "\u6f58\u4e34", "\u8d39\u6808",
			"\u8d8a\u5409", "\u4fc4\u4f55\u70e7\u6208", "\u96c5\u4e39", "\u5f3a\u7aef", "\u5f7b\u91cc\u5409",
			"\u8ff7\u5f53\u5927\u738b"};
	/**
	 * Maps a name to its row index. The query button reads it for lookup, and add and del grow and
	 * trim it together with the added rows; initialize fills it for the base names.
	 */
	private static Map<String,Integer> nameMap = new HashMap<>();
	/**
	 * Names in table row order, so its size is always the next free row. It must stay the same
	 * length as the table model, because add and del index both with the same i.
	 */
	private static List<String> nameList = new ArrayList<>();
	/**
	 * main函数
	 * @throws UnsupportedLookAndFeelException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 */
	public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// Set before any component is created, so every Swing widget of the window is built with
		// this look and feel.
		UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel"); 
		// Seeds nameList with the base names in array order, so row i and nameList.get(i) match
		// before any name is added.
		for(int i=0;i<nameArray.length;i++) nameList.add(nameArray[i]);
		// The frame is built and shown on the event dispatch thread. A failure there is printed,
		// and the window is then never shown.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					San13Window window = new San13Window();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Create the application.
	 */
	public San13Window() {
		initialize();
	}
	private JFrame frame;
	private JTable table;
	private JTextField textField;
	private JScrollPane scrollPane;
	private JButton queryButton;
	private JLabel statusLabel;
	private JButton swapButton;
	
	/**
	 * Open process handle. It is null until the first tick that finds the process, and is reset to
	 * null when that process exits or its id changes.
	 */
	private WinNT.HANDLE handle;
	/**
	 * Process id found on the latest tick, or null when none was found; the next tick compares it
	 * with its own result to detect an exit or restart.
	 */
	private WinDef.DWORD pid;
	/**
	 * Module base address, looked up again on each tick that reads memory. The swap button uses
	 * whatever value the last such tick stored.
	 */
	private int gameModAddr;
	/**
	 * True only after a tick read a nonzero value at the player block. While it is false, the swap
	 * button does nothing.
	 */
	private boolean isPlay = false;
	/**
	 * The single task instance, which is scheduled once in initialize.
	 */
	private MyTimerTask myTimerTask = new MyTimerTask();
	/**
	 * 窗体字体
	 */
	private Font font = new Font("微软雅黑", Font.PLAIN, 14);
	/**
	 * 繁简转换
	 */
	private ZHConverter converter = ZHConverter.getInstance(ZHConverter.SIMPLIFIED);
	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setTitle("三国志13繁中换人修改器α版");
		frame.setResizable(false);
		frame.setBounds(100, 100, 316, 382);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With no layout manager, every component is placed by the pixel values given to setBounds
		// below, and the frame cannot be resized.
		frame.getContentPane().setLayout(null);
		
		scrollPane = new JScrollPane();
		
		queryButton = new JButton("查询");
		queryButton.setFont(font);
		queryButton.setBounds(156, 37, 144, 34);
		frame.getContentPane().add(queryButton);
		scrollPane.setBounds(10, 70, 290, 220);
		frame.getContentPane().add(scrollPane);
		String headers[] = {"编号","姓名"};
		// One row per base name: column 0 holds the index as a string and column 1 holds the name,
		// and nameMap gets the same index. If a name occurred twice, put would keep the later
		// index, so the query would select that row.
		String names[][] = new String[nameArray.length][2];
		for(int i=0;i<nameArray.length;i++) {
			String name = nameArray[i];
			names[i][0] = i+"";
			names[i][1] = name;
			nameMap.put(name, i);
		}
		// The model refuses edits, so the user cannot change the column 0 numbers that the swap
		// button parses.
		MyTableModel tModel = new MyTableModel(names,headers);
		table = new JTable(tModel);
		table.setFont(font);
		//只允许单选
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setFont(font);
		scrollPane.setViewportView(table);
		textField = new JTextField();
		textField.setFont(font);
		textField.setBounds(10, 38, 150, 33);
		frame.getContentPane().add(textField);
		textField.setColumns(10);
		
		swapButton = new JButton("换人");
		swapButton.setFont(font);
		swapButton.setBounds(10, 290, 290, 34);
		frame.getContentPane().add(swapButton);
		
		statusLabel = new JLabel("游戏未运行！");
		statusLabel.setForeground(Color.RED);
		statusLabel.setBounds(10, 7, 198, 27);
		statusLabel.setFont(font);
		frame.getContentPane().add(statusLabel);
		
		JLabel authorLabel = new JLabel("by tinkerer");
		authorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		authorLabel.setFont(font);
		authorLabel.setBounds(10, 329, 290, 15);
		frame.getContentPane().add(authorLabel);
		
		table.getColumnModel().getColumn(0).setPreferredWidth(20); 
		frame.setLocationRelativeTo(null);
		
		// First tick at once, then every 1500 ms. This runs last because the task writes to
		// statusLabel and to the table, which must exist by then.
		timer.schedule(myTimerTask, 0,1500);
		
		queryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The whole text must match a key exactly, with no trimming. Text that is not a
				// key returns here and leaves the selection as it was.
				String key = textField.getText();
				if(nameMap.get(key)==null) return;
				
				ListSelectionModel model = table.getSelectionModel();
				// The map value is the row index: nameArray entries were added in array order, and
				// add() keeps the row of each name it adds.
				model.setSelectionInterval(nameMap.get(key), nameMap.get(key));
				// The row's cell rectangle is scrolled into view inside the scroll pane; for
				// example, a key mapped to 120 scrolls until row 120 is visible.
				Rectangle rect = table.getCellRect(nameMap.get(key), 0, true);
				table.updateUI();
				table.scrollRectToVisible(rect);
			}
		});
		
		swapButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Nothing is written until a tick has seen a started session.
				if(!isPlay) {
					return;
				}
				// With no row selected, getSelectedRow gives -1 and the click is ignored.
				int index = table.getSelectedRow();
				if(index==-1) return;
				// The selected row's number (编号) is written as a 4-byte int to the same address the
				// timer reads as the player slot.
				Memory m = new Memory(4);
				// Column 0 is parsed back to an int. A base row gives its array index, and an
				// added row gives nameArray.length plus its record slot. Memory.setInt stores the
				// value in native byte order.
				m.setInt(0, Integer.parseInt((String) table.getValueAt(index, 0)));
				//玩家人物方格
				ApiUtils.WriteProcessMemory(handle, gameModAddr + 0x19DD710, m, 4, new IntByReference());
			}
		});
		
	}
	
	/**
	 * Table model that refuses edits. It stays a DefaultTableModel so add and del can cast the
	 * table's model and call addRow and removeRow.
	 */
	class MyTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;
		public MyTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		public boolean isCellEditable(int row, int column) { return false; }
	}
	
	/**
	 * Scheduled on the Timer thread every 1500 ms; each tick runs on the event dispatch thread. With
	 * no process it only shows the label. The first tick that finds the process only opens the
	 * handle, and memory is read from the next tick on.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			// A call from the Timer thread posts this same method to the event dispatch thread and
			// returns. As a result, the rest of run, and the fields and components it touches, are
			// used only on that thread.
			if(!EventQueue.isDispatchThread()) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						MyTimerTask.this.run();
					}
				});
				return;
			}
			// The previous tick's id is kept for the restart check below; DWORD.equals compares
			// values, not references.
			WinDef.DWORD lastPid = pid;
			pid=ApiUtils.getProcessIdBySzExeName("San13_tc.exe");
			// The game has exited or was started again: the old handle is closed, so that the
			// running process is opened anew.
			if(handle!=null && (pid==null || !pid.equals(lastPid))) {
				ApiUtils.closeHandle(handle);
				handle = null;
				isPlay = false;
			}
			// Each tick takes one of three paths. With no process, only the label changes. With a
			// process but no handle, the handle is opened and nothing is read yet. With an open
			// handle, memory is read and the table is updated.
			if(pid==null) {
				statusLabel.setText("游戏未运行！");
				statusLabel.setForeground(Color.red);
			}else if(handle==null){
				handle = ApiUtils.openProcess(pid.intValue());
			}else {
				// The module address is looked up again on every reading tick, before the offsets
				// below are added to it.
				gameModAddr = ApiUtils.getGameModuleAddress(pid);
				// 8 bytes are read from the player block. The first 4 are the slot the swap button
				// writes. The int at offset 4 decides the play state: zero means no session has
				// begun.
				Memory lpBuffer = new Memory(8);
				//玩家人物
				ApiUtils.ReadProcessMemory(handle, gameModAddr + 0x19DD710, lpBuffer, 8, new IntByReference(0));
				if(lpBuffer.getInt(4)==0) {
					isPlay = false;
					statusLabel.setText("游戏已运行！玩家未开始游戏");
					statusLabel.setForeground(Color.blue);
					// When no session is running, the added names are dropped, so the table falls
					// back to the base list.
					del();
				}else {
					isPlay = true;
					statusLabel.setText("游戏已运行！玩家已开始游戏");
					statusLabel.setForeground(Color.black);
					// add runs on every tick during a session. Names already in nameMap are
					// skipped, so repeated ticks add no duplicate rows.
					add();
				}
			}
		}
		
		/**
		 * 移除新增的人物（第700项之后）
		 */
		public void del() {
			// Acts only when rows exist beyond the base list. With exactly the base size, the loop
			// below runs zero times.
			if(nameList.size()>=nameArray.length) {
				// Walks from the last row down, so removing row i leaves the indices of the rows
				// still to visit unchanged. Each row is removed from nameMap, the table model and
				// nameList together to keep them aligned. For example, with base length N and size
				// N+3, rows N+2, N+1 and N are removed in that order.
				for(int i=nameList.size()-1;i>=nameArray.length;i--) {
					nameMap.remove(nameList.get(i));
					( (DefaultTableModel)table.getModel()).removeRow(i);
					nameList.remove(i);
				}
			}else {
				return;
			}
		}
		
		/**
		 * 加人
		 */
		public void add() {
			// Address of the first record, as an offset from the module base. Each later record
			// lies 1060 bytes further on, as set by the increment at the end of the loop.
			int newPersonaAddr = gameModAddr + 0x1E3BE8E;
			// At most 20 records are scanned. A record whose first byte is zero ends the scan
			// early, so the records after it are not read on this tick.
			for(int i=0;i<20;i++) {
				//读取名字
				Memory m = new Memory(9);
				// Only the first 9 bytes of each record are read; getName splits them into two
				// 4-byte name parts.
				ApiUtils.ReadProcessMemory(handle, newPersonaAddr, m, 9, new IntByReference(0));
				if(m.getByte(0)==0) break;
				try {
					String name = getName(m);
					// The converted form is the one looked up in nameMap and stored in the map,
					// the table and nameList.
					name = converter.convert(name);
					// 如果添加的人物不在nameMap中，就把他添加到jtable和nameList、nameMap中
						if(nameMap.get(name)==null) {
							String rowdata[] = new String[2];
							// The shown number is nameArray.length plus the record slot. Slot 2
							// gets nameArray.length + 2, whether or not earlier slots were added;
							// the map keeps the row the name is added at.
							rowdata[0] = nameArray.length+i+"";
							rowdata[1] = name;
							nameMap.put(name, nameList.size());
							((DefaultTableModel)table.getModel()).addRow(rowdata);
							nameList.add(name);
						}
					
				} catch (UnsupportedEncodingException e) {
					// A decoding failure prints the error and skips this record, but the address
					// still advances to the next slot.
					e.printStackTrace();
				}
				newPersonaAddr += 1060;
			}
		}
		
		/**
		 * Builds the display name from a 9-byte record: bytes 0 to 3 and bytes 5 to 8 are copied
		 * out, and byte 4 is not used.
		 */
		public String getName(Memory m) throws UnsupportedEncodingException {
			byte[] firstNameByte = new byte[4];
			byte[] lastNameByte = new byte[4];
			byte[] record = m.getByteArray(0, 9);
			// Big5 takes two bytes per Chinese character, so each 4-byte part holds up to two
			// characters. A part with one character followed by two zero bytes decodes to that
			// character plus two U+0000 characters.
			System.arraycopy(record, 0, firstNameByte, 0, 4);
			System.arraycopy(record, 5, lastNameByte, 0, 4);
			// Each part is decoded as Big5 and trimmed before the two are joined with no
			// separator. trim drops the U+0000 padding, since it removes leading and trailing
			// characters at or below the space character.
			return new String(firstNameByte,"BIG5").trim()+new String(lastNameByte,"BIG5").trim();
		}
	}
}
