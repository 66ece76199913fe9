/*
 * Holds the fixed storage locations, the shared number and time formats, and two ordered lists of
 * bundled books, each mapping a .txt file name to the title shown for it. The paths are built
 * once, when the class loads, from the external storage root and the application package.
 */
package com.obvitra.enjoybook.storage;

import android.os.Environment;

import com.obvitra.enjoybook.EnjoyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

public class BookCatalog {
	/**
	 * Ends with a separator so names can be appended directly; it is read once during class
	 * loading, before bookDir is built from it.
	 */
	public static String externalRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;
	
	/**
	 * Fixed when the class loads, so a later change to externalRoot does not move it.
	 */
	public final static String bookDir = externalRoot + "enjoybook" + 
			File.separator + EnjoyApplication.getAppPackage() + File.separator;
	
	/**
	 * Keeps at most two fraction digits and drops trailing zeros, e.g. 3.14159 becomes "3.14" and
	 * 2.50 becomes "2.5".
	 */
	public final static DecimalFormat numberFormat = new DecimalFormat("##.##");
	/**
	 * Uses a 24-hour clock, e.g. 14:05.
	 */
	public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Builds a new map on every call, so a caller may change it without affecting later calls;
	 * insertion order is the listing order.
	 */
	public final static LinkedHashMap getWesternBooks() {
		LinkedHashMap books = new LinkedHashMap();
		books.put("yisuoyuyan1343459433757.txt", "伊索寓言");
		books.put("aomanyupianjian1343459433757.txt", "傲慢与偏见");
		books.put("shaonianweitedefannao1343459433773.txt", "少年维特的烦恼");
		books.put("balishengmuyuan1343459433773.txt", "巴黎圣母院");
		books.put("xingaiyuwenmingfuluoyide1343459433773.txt", "性爱与文明弗洛伊德");
		books.put("cunshangchunshu_haibiandekafuka1343459433773.txt", "村上春树_海边的卡夫卡");
		books.put("ouyenigelangtai1343459433789.txt", "欧叶妮·格朗台");
		books.put("bainiangudu1343459433789.txt", "百年孤独");
		books.put("nuoweidesenlin1343546020498.txt", "挪威的森林");
		books.put("jianai1343459433789.txt", "简·爱 ");
		books.put("laorenyuhai1343459433789.txt", "老人与海");
		books.put("wudouguer1343459433789.txt", "雾都孤儿");
		books.put("gaolaotou1343459433789.txt", "高老头");
		books.put("lubinxunpiaoliuji1343459433789.txt", "鲁滨逊漂流记");
		return books;
	}	

	/**
	 * Same layout as getWesternBooks: file name as key, title as value, order kept as added.
	 */
	public final static LinkedHashMap getChineseBooks() {
		LinkedHashMap books = new LinkedHashMap();
		books.put("wuchengenxiyouji1343459339758.txt", "吴承恩.西游记");
		books.put("shinaianshuihuchuan1343459339774.txt", "施耐庵.水浒传");
		books.put("luoguanzhongsanguoyanyi1343459339774.txt", "罗贯中.三国演义");	
		books.put("zhiyanzhaizhongpingshitouji1343459339790.txt", "脂砚斋重评石头记");	
		books.put("kongshangrentaohuashan1343459339758.txt", "孔尚任.桃花扇");	
		books.put("bajinjia1343459339774.txt", "巴金.家");	
		books.put("bajinchun1343459339774.txt", "巴金.春");		
		books.put("bajinqiu1343459339774.txt", "巴金.秋");		
		
		books.put("laoshesishitongtang1343459339790.txt", "老舍.四世同堂");	
		books.put("laoshechaguan1343459339790.txt", "老舍.茶馆");
		books.put("laosheluotuoxiangzi1343459339790.txt", "老舍.骆驼祥子");
		
		books.put("xiaohonghulanhechuan1343459339790.txt", "萧红.呼兰河传");
		books.put("luyaopingfandeshijie1343459339790.txt", "路遥.平凡的世界");
		books.put("chenzhongshibailuyuan1343459339790.txt", "陈忠实.白鹿原");

		return books;
	}						
}
