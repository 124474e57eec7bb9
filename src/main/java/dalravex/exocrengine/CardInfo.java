/*
 * Parses a GBK-encoded XML recognition result into card-level integer fields and a list of
 * RecoItem entries. It then crops a face image from the source bitmap when an item carries the
 * face-region keyword with a rectangle. parseCard stores the new bitmaps first, reads the CARD
 * root attributes, and rebuilds items from the OCRItem children of CONTENT. It returns false on a
 * wrong root, an empty root or any exception. Parceling writes five ints and then items, and the
 * Parcel constructor must read them back in that same order.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import dalravex.cardrec.RecoItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 此类用于保存卡证识别的解析结果
 * */
public class CardInfo implements Parcelable{
	/** 头像区域的截图，解析时从原始图片中裁剪得到*/
	public Bitmap faceBitmap;
	/** 卡证切片图*/
	public Bitmap cardBitmap;
	/** 原始图片*/
	public Bitmap sourceBitmap;
	/** 头像区域在原始图片中的位置*/
	private Rect faceRect;
	/** 
	 * 卡证识别的识别结果，包含了 
	 * <ul>
	 * <li>每一个识别项的，ItemID，Keyword，OCRText ，和位置</li>
	 * </ul>
	 * */
	public ArrayList<RecoItem> items = new ArrayList<RecoItem>();
	/** 卡证的主类型*/
	public int cardTypeId;
	/** 卡证的页面类型*/
	public int pageType;
	/**
	 * 卡证的出界类型
	 * */
	public int boundaryOoi;
	/**
	 *  图像提取模式
	 * */
	public int extractImageMode;
	/** 遮挡标记，仅在 cardTypeId 为 1000 时解析 */
	public int occlusion;
	/**
	 * 解析识别结果 XML
	 * @param xmlString 原始解析结果
	 * @param bitmap 原始图片
	 * @param cs 卡证切片图
	 * @return true/false 成功/失败*/
	public boolean parseCard(String xmlString,Bitmap bitmap,Bitmap cs)
	{
		// The bitmaps are replaced before parsing, so after a failed parse they hold the new
		// images while the other fields may be partly updated.
		if(sourceBitmap != null)
		{ 
			sourceBitmap = null; 
		}
		
		sourceBitmap = bitmap;	
		cardBitmap = cs;
		// Cleared so that a face rectangle from an earlier parse cannot crop the new image when
		// the new XML has no face item.
		faceRect = null;
		
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	        // The parser reads bytes, so the string is encoded to GBK first; an unsupported
	        // charset or malformed XML throws into the catch and returns false.
	        Document doc = docBuilder.parse(new ByteArrayInputStream(xmlString.getBytes("gbk")));
	            
            //每一个元素
            Element rootElement = doc.getDocumentElement();
            // The root name is compared case-insensitively, so "card" is also accepted; any other
            // root name returns false.
            if(rootElement.getNodeName().compareToIgnoreCase("CARD") == 0)
            {
            	//一级属性
            	cardTypeId = Integer.parseInt(rootElement.getAttributes().getNamedItem("cardtypeid").getNodeValue());
            	pageType = Integer.parseInt(rootElement.getAttributes().getNamedItem("pagetype").getNodeValue());
            	// boundaryooi and extractimagemode are optional; when absent, the field keeps its
            	// previous value, which is 0 on a new object.
            	if (rootElement.getAttributes().getNamedItem("boundaryooi")!=null) {
            		boundaryOoi = Integer.parseInt(rootElement.getAttributes().getNamedItem("boundaryooi").getNodeValue());	
				}
            	if (rootElement.getAttributes().getNamedItem("extractimagemode")!=null) {
            		extractImageMode = Integer.parseInt(rootElement.getAttributes().getNamedItem("extractimagemode").getNodeValue());
            	}
            	// occlusion is read only for type 1000; for other types it keeps its previous
            	// value.
            	if (cardTypeId ==1000) 
            	{
            		occlusion = Integer.parseInt(rootElement.getAttributes().getNamedItem("occlusion").getNodeValue());	
            	}            	
            	NodeList ItemList = rootElement.getChildNodes();
            	// Child nodes include whitespace text nodes, so this check rejects only a root
            	// with no children at all.
            	if(ItemList.getLength() < 1)
            		return false;
            	
            	//获取所有项目节点
            	for(int i = 0 ; i < ItemList.getLength();i++)
            	{
            		Node node = ItemList.item(i);    //node初始化为第i个节点
	                if(node.getNodeName().compareToIgnoreCase("CONTENT") == 0)	
	                {
	                	// Cleared on each CONTENT element, so with several CONTENT children only
	                	// the last one's items remain, and with none the items of an earlier parse
	                	// stay.
	                	items.clear();
	                	//CONTENT节点
	                	 NodeList cNodes = node.getChildNodes();
	                	 for(int n = 0 ; n < cNodes.getLength();n++)
	                	 {
	                		 node = cNodes.item(n);
	                		 if(node.getNodeName().compareToIgnoreCase("OCRItem") == 0)
	                		 {
	                			 RecoItem curItem = new RecoItem();
	 	            			//二级属性 
	            				 curItem.itemId = Integer.parseInt(node.getAttributes().getNamedItem("ItemID").getNodeValue());
	            				 curItem.keyWord = node.getAttributes().getNamedItem("KeyWord").getNodeValue();
	            				 curItem.ocrText = node.getAttributes().getNamedItem("OCRText").getNodeValue();
	            				 curItem.rect = node.getAttributes().getNamedItem("rect").getNodeValue();
	            				 
	            				 items.add(curItem);
	            				 // The rect is read as left,top,right,bottom: "10,20,110,150"
	            				 // gives a face area 100 wide and 130 high. A later face item
	            				 // overwrites an earlier one.
	            				 if(curItem.keyWord.equals("人脸区域"))
	            				 {//取头像
	            					 String rectInfos[] = curItem.rect.split(",");
	            					 faceRect = new Rect(Integer.parseInt(rectInfos[0]), Integer.parseInt(rectInfos[1]), 
	            							 Integer.parseInt(rectInfos[2]),  Integer.parseInt(rectInfos[3]));
	            				 }
	                		 }
	                	 }
	                }
            	}
            }
            else
            {
            	return false;
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		} 
		
		// Reset only after a successful parse; the early returns leave the old faceBitmap in
		// place.
		faceBitmap = null;
		
		if(sourceBitmap != null && faceRect != null)
		{
			try
			{
				// createBitmap throws if the rectangle leaves the source bounds or has zero size;
				// this is caught, faceBitmap stays null, and the parse still reports success.
				faceBitmap = Bitmap.createBitmap(sourceBitmap, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
			}
			catch(Exception ex)
			{
				faceBitmap = null;
			}
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		// Header fields come first, then one line per item; the item rectangles and occlusion are
		// not printed.
		StringBuilder result = new StringBuilder();
		result.append("boundAryooi"+boundaryOoi+"\n");
		result.append("extractImageMode"+extractImageMode+"\n");
		result.append("CardType:");
		result.append(cardTypeId);
		result.append(", PageType:");
		result.append(pageType);
		result.append("\n");
		result.append("ItemCount:");
		result.append(items.size());
		result.append("\n");
		//返回识别结果
		for(RecoItem curItem : items)
	     {
	    	 result.append("ItemID:");
	    	 result.append(curItem.itemId);
	    	 result.append(", KeyWord:");
	    	 result.append(curItem.keyWord);
	    	 result.append(", OCRText:");
	    	 result.append(curItem.ocrText);
	    	 result.append("\n");
	     }
		return result.toString();
	}
	
	/**
	 * 将识别结果转化为字符串
	 * @return 按行组成的识别结果字符串
	 * */
	public String getOcrText()
	{
		StringBuilder result = new StringBuilder();
		//返回识别结果
		for(RecoItem curItem : items)
	     {
	    	 // Each item's text goes on its own line in list order, with a trailing newline after
	    	 // the last; an empty list gives "".
	    	 result.append(curItem.ocrText);
	    	 result.append("\n");
	     }
		return result.toString();
	}
	
	/**
	 * No special objects are contained in this parcelable.
	 *
	 * @return always 0
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Reconstruct the object from a parcel. Bitmaps are not restored.
	 *
	 * @param p the parcel to read from
	 */
	CardInfo (Parcel p)
	{
		// The read order must match writeToParcel field for field, or every later value shifts.
		cardTypeId = p.readInt();
		pageType = p.readInt();
		boundaryOoi = p.readInt();
		extractImageMode = p.readInt();
		occlusion = p.readInt();
		// RecoItem's class loader lets the Parcel resolve the element type when rebuilding the
		// list.
		items = p.readArrayList(RecoItem.class.getClassLoader());
	}
	
	/**
	 * Write this object to a Parcel object.
	 *
	 * @param p the destination for this object in binary format
	 * @param flags unused
	 */
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeInt(cardTypeId);
		p.writeInt(pageType);
		p.writeInt(boundaryOoi);
		p.writeInt(extractImageMode);
		p.writeInt(occlusion);
		// Written last, matching the read in the Parcel constructor.
		p.writeList(items);
	}

	/**
     * A helper to tell the Java stack how to do the (de)marshalling.
     */
	public static final Parcelable.Creator<CardInfo> CREATOR = new CardInfoCreator();
	
	/**
	 * Leaves every int at 0, items empty and the bitmaps null until parseCard fills them.
	 */
	public CardInfo()
	{
		
	}
}
