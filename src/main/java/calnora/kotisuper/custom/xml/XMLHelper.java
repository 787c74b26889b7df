/*
 * Reads a layout XML file from the app's Layout directory and turns it into an HContainer, the
 * same type DialogView is built from. The root element supplies the background image, size and
 * position. Each imagebutton element anywhere below it becomes an HButton, added in document
 * order. The string constants are the element and attribute names read here.
 */
package calnora.kotisuper.custom.xml;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import calnora.kotisuper.custom.bean.HButton;
import calnora.kotisuper.custom.bean.HContainer;
import calnora.kotisuper.custom.util.StreamUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLHelper 
{
	public static final String NODE_ROOT = "mainFrame" ;
	public static final String BACKGROUND_IMAGE = "backimage";
	public static final String X="x";
	public static final String Y="y";
	public static final String HEIGHT="height";
	public static final String WIDTH="width";
	public static final String IMAGE_BUTTON="imagebutton";
	public static final String IMAGE="image";
	public static final String IMAGE_DOWN="imagedown";
	public static final String TYPE="type";
	public static final String KEY_ID="keyId";
    public static final String DEVICE_ID="DeviceId";
    public static final String DEVICE_Type="DeviceType";
    public static final String TEXT="text";
    public static final String TEXT_SIZE="textSize";
    public static final String TEXT_COLOR="textColor";

    /**
     * Never returns null: on a read or parse error it returns whatever the container holds by
     * then, possibly only part of the root values and buttons.
     */
    public static HContainer getContainer(String layoutName,Context context)
    {
    	HContainer mContainer=new HContainer();
    	InputStream isFile = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();

            File localLayoutFile=new File("/data/data/calnora.kotisuper/Layout/"+layoutName);
            if(localLayoutFile.exists()){


            }else{
            }
            // A missing file raises FileNotFoundException, an IOException, so the method prints it
            // and returns the empty container.
            isFile =new FileInputStream("/data/data/calnora.kotisuper/Layout/"+layoutName);

            Element root =builder.parse(isFile).getDocumentElement() ;
            mContainer.setBackImage(root.getAttribute(BACKGROUND_IMAGE));

            // Each numeric attribute must be present and a valid integer; otherwise parseInt
            // throws NumberFormatException, which none of the catch blocks handle, so it leaves
            // the method.
            mContainer.setHeight(Integer.parseInt(root.getAttribute(HEIGHT)));
            mContainer.setWidth(Integer.parseInt(root.getAttribute(WIDTH)));
            mContainer.setX(Integer.parseInt(root.getAttribute(X)));
            mContainer.setY(Integer.parseInt(root.getAttribute(Y)));

            // Matches imagebutton elements at any depth below the root, not only direct children.
            NodeList nodes = root.getElementsByTagName(IMAGE_BUTTON);
            System.out.println("nodes " + nodes.getLength());
            for (int i = 0; i < nodes.getLength(); i++)
            {
                HButton mButton = new HButton();
                Element element=(Element)nodes.item(i);
                mButton.setImagePath(element.getAttribute(IMAGE));
                mButton.setImageDownPath(element.getAttribute(IMAGE_DOWN));
                mButton.setX(Integer.parseInt(element.getAttribute(X)));
                mButton.setY(Integer.parseInt(element.getAttribute(Y)));
                mButton.setWidth(Integer.parseInt(element.getAttribute(WIDTH)));
                mButton.setHeight(Integer.parseInt(element.getAttribute(HEIGHT)));
                mButton.setType(element.getAttribute(TYPE));

                // The key id is stored as StreamUtils returns it; DialogView later parses this
                // value as hexadecimal.
                mButton.setKeyId(StreamUtils.getHexString(element.getAttribute(KEY_ID)));

                mButton.setDeviceId(element.getAttribute(DEVICE_ID));
                mButton.setDeviceType(element.getAttribute(DEVICE_Type));
                mButton.setText(element.getAttribute(TEXT));
                // Unlike the other text attributes, textSize is required, since it goes through
                // parseInt.
                mButton.setTextSize(Integer.parseInt(element.getAttribute(TEXT_SIZE)));
                mButton.setTextColor(element.getAttribute(TEXT_COLOR));
                mContainer.add(mButton);
            }


            return mContainer;

        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (SAXException e)
        {
            e.printStackTrace();
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and on every failure path, so the input stream is closed before the
            // method returns.
            if (isFile != null)
            {
                try
                {
                    isFile.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return mContainer;
	}

}
