/*
 * Parses an XML recognition result into a card type, a page type, an occlusion value and a list of
 * RecoItem entries, then crops a face image from the given bitmap when an item supplies a face
 * rectangle. parse keeps state between calls: it resets faceRect and originalImage, but items is
 * cleared only when a CONTENT element appears. toString and getOcrText build text from items. Only
 * the three ints and the item list cross a Parcel, so the bitmaps are null in an unparceled copy.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardInfo implements Parcelable
{
	//卡证类型
	public int cardTypeId;
	public int occlusion;
	public int pageType;
	public ArrayList<RecoItem> items = new ArrayList<RecoItem>();
	public Bitmap originalImage;
	public Bitmap cardImage;
	public Bitmap faceImage;
	private Rect faceRect;
	/**
	 * Classes that implement this Parcelable interface also have a static
	 * field called CREATOR, which is an object implementing the Parcelable.Creator interface.
	 */
	public static final Parcelable.Creator<CardInfo> CREATOR = new CardInfoCreator() ;
	
	/**
	 * 解析识别结果XML，并从原始大图中截取人脸图像
	 * @param xmlStr 识别结果XML
	 * @param origin 原始大图
	 * @return 解析成功返回true
	 */
	public boolean parse(String xmlStr , Bitmap origin){
		LogUtil.log(xmlStr);
		if (this.originalImage != null){
			originalImage = null;
		}
		originalImage = origin;
		cardImage = origin;
		faceRect = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document;
		try {
			builder = factory.newDocumentBuilder();
			// The string is encoded to GBK bytes so the parser reads a byte stream rather than the
			// Java string.
			InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("gbk"));//GBK字符集
	        document = builder.parse(inputStream);
	        Element root = document.getDocumentElement();
	        if (root.getNodeName().compareToIgnoreCase("CARD") != 0)
	        	return false;
	        
	        // A missing attribute makes getNamedItem return null, and the NullPointerException
	        // that follows is caught below, so parse returns false.
	        cardTypeId = Integer.valueOf(root.getAttributes().getNamedItem("cardtypeid").getNodeValue());
	        pageType = Integer.valueOf(root.getAttributes().getNamedItem("pagetype").getNodeValue());
	        // The occlusion value is read only for card type 1000; for other types it keeps
	        // whatever the last parse or the parcel set.
	        if (cardTypeId == 1000)
	        	occlusion = Integer.valueOf(root.getAttributes().getNamedItem("occlusion").getNodeValue());
	        NodeList children = root.getChildNodes();
	        if (children.getLength() < 1)
	        	return false;
	        for (int i = 0; i < children.getLength(); i++)
	        {
	        	 Node el = children.item(i);
	        	 if (el.getNodeName().compareToIgnoreCase("CONTENT") == 0)
	        	 {
	        		 //识别内容清零重填
	        		 items.clear();
	        		 NodeList coils = el.getChildNodes();
	        		 for (int j = 0; j < coils.getLength(); j++)
	        		 {
	        			 Node coil = coils.item(j);
	        			 if (coil.getNodeName().compareToIgnoreCase("OCRItem") == 0)
	        			 {
	        				 RecoItem item = new RecoItem();
	        				 item. itemId = Integer.valueOf(coil.getAttributes().getNamedItem("ItemID").getNodeValue());
	        				 item. keyWord = coil.getAttributes().getNamedItem("KeyWord").getNodeValue();
	        				 item. ocrText = coil.getAttributes().getNamedItem("OCRText").getNodeValue();
	        				 item. rect = coil.getAttributes().getNamedItem("rect").getNodeValue();
	        				 items.add(item);
	        				 LogUtil.log(item.keyWord + "+faceImg:" + item.rect);
	        				 
	        				 if (item. keyWord.equals("人脸区域"))
	        				 {
	        					 // The rect attribute is taken as "left,top,right,bottom". For
	        					 // example, "10,20,110,150" gives a crop 100 wide and 130 high at
	        					 // (10,20); too few values throws and parse returns false.
	        					 String[] faceRects = item.rect.split(",");
	        					 faceRect = new Rect(Integer.parseInt(faceRects[0]), Integer.parseInt(faceRects[1]),Integer.parseInt(faceRects[2]), Integer.parseInt(faceRects[3]));
	        				 }
	        			 }
	        		 }
	        	 }
	        }
	        
		}
		catch (Exception ex)
		{
			// A failure partway through leaves the fields already assigned, such as cardTypeId,
			// changed.
			ex.printStackTrace();
			return false;
		}
		
		faceImage = null;
		// The face is cropped only when a bitmap was passed and a face item was found. A rect
		// outside the bitmap makes createBitmap throw, and faceImage then stays null.
		if (origin != null && faceRect != null){
			try {
				faceImage = Bitmap.createBitmap(originalImage, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
			} catch (Exception e) {
				faceImage = null;
			}
			
		}
		return true;
	}
	@Override
	public String toString() {
		String result = "CardType:" + cardTypeId+ ", PageType:"+pageType + "\n";
		result += "ItemCount:" + items.size() + "\n";
		
		for (RecoItem item : items)
		{
			result += "ItemID:" + item. itemId + ", KeyWord:" + item. keyWord + ", OCRText:" + item.ocrText + "\n";
		}
		return result;
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must match CardInfo(Parcel): three ints, then the item list. Only these
		// fields cross the parcel.
		dest.writeInt(cardTypeId);
		dest.writeInt(pageType);
		dest.writeInt(occlusion);
		dest.writeList(items);
	}
	public CardInfo(){
		
	}
	CardInfo(Parcel in){
		// Fields are read back in the order writeToParcel wrote them.
		cardTypeId = in.readInt();
		pageType = in.readInt();
		occlusion = in.readInt();
		items = in.readArrayList(RecoItem.class.getClassLoader());
	}
	
	/**
	 * 获取识别出来的文字
	 * @return 每项识别文字各占一行
	 */
	public String getOcrText(){
		// An empty item list gives an empty string.
		String text = "";
		for(RecoItem ri:items){
			text += ri.ocrText+"\n"; 
		}
		return text;
	}
}
