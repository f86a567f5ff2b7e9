/*
 * Backs up and restores the apps table as stayon_app_list.xml in an export folder under this
 * package's directory on external storage. Export reads the rows whose screen_on is above zero
 * through AppDao and writes each one as an item element, with name and pkg_name attributes, under
 * a list root marked ver 1.0. Import parses that file, clears the whole table and inserts each
 * item back. Both methods first check that storage can be read and written, and several outcomes
 * are reported with short toasts. The constructor must run first, because it sets the static
 * export path that both methods read.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.norritro.stayon.db.AppDao;

import java.io.File;
import java.io.FileWriter;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class AppListXml {
	/**
	 * 백업파일 경로
	 */
	private static String exportDir = "";
	private Context context = null;
	
	public AppListXml(Context context) {
		this.context = context;
		// The path is static, so each new instance overwrites it with the same value, built from
		// this context's package name.
		exportDir = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ this.context.getPackageName() + "/export";
	}

	private Document newDocument() {
		Document doc = new Document();
		Element root = new Element("list");
        
		root.setAttribute("ver", "1.0");
        doc.setRootElement(root);
        return doc;
	}
	
	/**
	 * Returns true only when the file was written; every exit after the DAO is opened also closes
	 * it.
	 */
	public boolean exportAppList() {
		int TOAST_DURATION = Toast.LENGTH_SHORT;
		Resources resx = this.context.getResources();
		
		if (!this.isSdCardAvailable()){
			Toast.makeText(this.context, resx.getString(R.string.toast_no_sdcard), TOAST_DURATION).show();
			return false;
		}
		
		Document xmlDoc = newDocument();
		Element xmlRoot = xmlDoc.getRootElement();
		
		AppDao dao = new AppDao(this.context, true);
		Cursor c = null;
		try {
			// Only rows with screen_on>0 are exported, and of the selected columns only
			// package_name and name reach the file.
			c = dao.queryApps(new String[] {"use", "package_name", "name", "screen_on"}, "screen_on>0",
					null, null, null, null);
		} catch (Exception e) {
			Log.e("CXmlAppList", "insWord execSQL 에러...", e);
			dao.close();
			return false;
		}
		
		// queryApps returns null when the DAO did not open; that case skips this check and the
		// loop, and an empty list is still written.
		if (c != null && c.getCount() <= 0){
			Toast.makeText(this.context, resx.getString(R.string.pref_toast_no_item), TOAST_DURATION).show();
			c.close();
			dao.close();
			return false;
		}
		
		int iPosIdxPkg = 0, iPosIdxName = 0;
		
		if (c != null && c.moveToFirst()){
			iPosIdxPkg = c.getColumnIndex("package_name");
			iPosIdxName = c.getColumnIndex("name");
			xmlRoot.removeContent();
			
			do {
				String sCurPkg = c.getString(iPosIdxPkg);
				String sCurName = c.getString(iPosIdxName);
				
				// root 하위에 item element 생성
				Element xmlItem = new Element("item");
				// name 속성 생성
				xmlItem.setAttribute("name", sCurName.trim());
				// pkg_name 속성 생성
				xmlItem.setAttribute("pkg_name", sCurPkg.trim());
				xmlRoot.addContent(xmlItem);
			}while (c.moveToNext());
		}
		
		if (c != null)
			c.close();
		dao.close();
		
		File file = null;
		try {
			// output 경로 생성
			file = new File(AppListXml.exportDir);
			if (!file.exists())
					file.mkdirs();
			
			// Only the encoding of the default raw format is changed, so the output is compact
			// with no indentation, and its declaration names UTF-8.
			XMLOutputter outputter = new XMLOutputter();
			Format f = outputter.getFormat();
			f.setEncoding("UTF-8");
			outputter.setFormat(f);
	        // try-with-resources closes the writer even when output throws; the exception then
	        // reaches the outer catch, which logs it and shows the failure toast.
	        try (FileWriter writer = new FileWriter(file.getAbsoluteFile() + "/stayon_app_list.xml")) {
	        	outputter.output(xmlDoc, writer);
	        }
	        Toast.makeText(this.context, resx.getString(R.string.toast_sdcard_save_success),
					TOAST_DURATION).show();
	        return true;
		} catch(Exception e) {
			Log.e("CXmlAppList", "XML JDOM 에러...", e);
			Toast.makeText(this.context, resx.getString(R.string.toast_sdcard_save_fail),
					TOAST_DURATION).show();
		}
		
		return false;
	}

	/**
	 * Import replaces the table rather than merging into it: deleteAll runs before the first
	 * insert, so the earlier rows are gone as soon as the items start being read.
	 */
	public boolean importAppList() {
		int TOAST_DURATION = Toast.LENGTH_SHORT;
		Resources resx = this.context.getResources();
		
		if (!this.isSdCardAvailable()){
			Toast.makeText(this.context, resx.getString(R.string.toast_no_sdcard), TOAST_DURATION).show();
			return false;
		}
		
		Document xmlDoc = null;
		try {
			// A missing file is reported with a toast and returns false before any parsing.
			File oFile = new File(AppListXml.exportDir, "stayon_app_list.xml");
			if (!oFile.exists()){
				Toast.makeText(this.context, resx.getString(R.string.toast_sdcard_no_file),
						TOAST_DURATION).show();
				return false;
			}
			
			// xml 파싱을 위한 빌더 생성
			SAXBuilder builder = new SAXBuilder();
			// 외부 엔티티를 확장하지 않는다.
			builder.setExpandEntities(false);
			// 'xml' 파일을 xmlDoc에 담는다.
			xmlDoc = builder.build(oFile);
			if (xmlDoc == null)
				return false;
		} catch (Exception e) {
			Log.e("CXmlAppList", "XML JDOM 에러...", e);
			return false;
		}
		
		Element xmlRoot = xmlDoc.getRootElement();
		if (xmlRoot != null) {
			// root의 하위 항목 수를 가져온다.
	        int i, iCount = xmlRoot.getContentSize();
	        // An empty root leaves the table untouched but still returns true.
	        if (iCount > 0) {
	        	AppDao dao = new AppDao(this.context, true);
	        	dao.deleteAll();
	        	
	        	for(i=0; i<iCount; i++) {
	        		String sCurName, sCurPkg;
	        		
	        		// listItem에는 root가 가진 위치 i번째의 항목
	                Element listItem = (Element) xmlRoot.getContent(i);
	                // 속성의 이름으로 값을 가져온다
	                sCurName = listItem.getAttributeValue("name");
	                sCurPkg = listItem.getAttributeValue("pkg_name");
	                // Every imported row gets use 1 and screen_on 1 whatever it held before, and
	                // insertApp skips any item whose package name is blank.
	                dao.insertApp(1, sCurName.trim(), sCurPkg.trim(), 1);
	            }
	        	
	        	dao.close();
	        }
	        // true here means the root was read; it does not count how many inserts succeeded.
	        return true;
		}
		
		return false;
	}
	
	/**
	 * 외부 저장공간(SDCard)이 사용 불가능하면 false, 가능하면 true 리턴
	 */
	public boolean isSdCardAvailable() {
		// The external storage root itself is checked, not the export folder.
		File sdcard = Environment.getExternalStorageDirectory();
		return sdcard.canRead() && sdcard.canWrite();
	}

}
