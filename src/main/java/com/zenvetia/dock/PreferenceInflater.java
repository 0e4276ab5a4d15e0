/*
 * Turns a preference XML resource into a tree of camera settings. inflate pulls events from the
 * resource parser. create makes one setting per start tag from the tag name and the element's
 * attributes. Each new setting is then attached to the element still open above it, so a
 * PreferenceGroup root ends up holding its ListPreference children and nested groups in document
 * order.
 */
package com.zenvetia.dock;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.zenvetia.camera.CameraPreference;
import com.zenvetia.camera.ListPreference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds camera settings from a preference XML whose elements are PreferenceGroup and
 * ListPreference.
 */
public class PreferenceInflater {
    private final Context mContext;

    public PreferenceInflater(Context aContext) {
        mContext = aContext;
    }

    /**
     * @return the root element of XML resource aResId
     */
    public CameraPreference inflate(int aResId) {
        XmlResourceParser parser = mContext.getResources().getXml(aResId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Stack of elements whose end tag has not been read yet; its top is the parent of the
            // next start tag.
            ArrayList<CameraPreference> open = new ArrayList<CameraPreference>();
            CameraPreference root = null;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference preference = create(parser.getName(), attrs);
                    // With nothing open, this start tag is the document's top element.
                    if (open.isEmpty()) {
                        root = preference;
                    } else {
                        CameraPreference parent = open.get(open.size() - 1);
                        // A ListPreference cannot hold children, so an element nested inside one
                        // stops the whole inflate.
                        if (!(parent instanceof PreferenceGroup)) {
                            throw new InflateException(parser.getPositionDescription()
                                    + ": only a PreferenceGroup has children");
                        }
                        ((PreferenceGroup) parent).addChild(preference);
                    }
                    open.add(preference);
                } else if (type == XmlPullParser.END_TAG) {
                    // Each end tag closes the most recently opened element.
                    open.remove(open.size() - 1);
                }
            }
            // Null only when the resource holds no element at all.
            return root;
        } catch (XmlPullParserException e) {
            // Parse and read errors are both rethrown as InflateException.
            throw new InflateException(e);
        } catch (IOException e) {
            throw new InflateException(e);
        } finally {
            // The parser is closed on every path, including when an InflateException is thrown
            // above.
            parser.close();
        }
    }

    private CameraPreference create(String aTag, AttributeSet aAttrs) {
        if ("PreferenceGroup".equals(aTag)) {
            return new PreferenceGroup(mContext, aAttrs);
        }
        if ("ListPreference".equals(aTag)) {
            return new ListPreference(mContext, aAttrs);
        }
        // Any tag other than the two known ones aborts the inflate.
        throw new InflateException("unknown camera setting <" + aTag + ">");
    }
}
