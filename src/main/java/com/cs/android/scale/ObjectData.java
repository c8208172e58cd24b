/*
 * Holds one object's name, shape code, size, unit code and color string in final fields set only
 * by the constructors. It moves between Android components as a Parcelable: writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. OBJECT_DATA_COMPARATOR orders instances by size alone.
 */
package com.cs.android.scale;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

// Immutable object
public class ObjectData implements Parcelable {

    // Attributes
    private final String oName;
    private final int oShape;
    private final double oSize;
    private final int oUnit;
    private final String oColor;

    // Object constructor
    public ObjectData (String objectName, int objectShape, double objectSize, int objectUnit, String objectColor){
        oName = objectName;
        oShape = objectShape;
        oSize = objectSize;
        oUnit = objectUnit;
        oColor = objectColor;
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads of the same type would
     * silently mix up fields.
     */
    public ObjectData (Parcel in){
        oName = in.readString();
        oShape = in.readInt();
        oSize = in.readDouble();
        oUnit = in.readInt();
        oColor = in.readString();
    }

    // Getters
    public String getName(){
        return oName;
    }

    public int getShape(){
        return oShape;
    }

    public double getSize(){
        return oSize;
    }

    public int getUnit(){
        return oUnit;
    }

    public String getColor(){ return oColor; }


    // Parcelable methods:

    public static final Parcelable.Creator<ObjectData> CREATOR = new Creator<ObjectData>() {
        @Override
        public ObjectData createFromParcel(Parcel source) {
            return new ObjectData(source);
        }
        @Override
        public ObjectData[] newArray(int size) {
            return new ObjectData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oName);
        dest.writeInt(oShape);
        dest.writeDouble(oSize);
        dest.writeInt(oUnit);
        dest.writeString(oColor);
    }

    // Add comparator for sorting objects
    public static final Comparator<ObjectData> OBJECT_DATA_COMPARATOR = new Comparator<ObjectData>() {
        // Ascending by size: for sizes 2.5 and 10 it returns -1; equal sizes, or a NaN size on
        // either side, give 0.
        @Override
        public int compare(ObjectData o1, ObjectData o2) {
            // Sort objects from smallest to largest
            return o1.getSize() > o2.getSize() ? +1 : o1.getSize() < o2.getSize() ? -1 : 0;
        }
    };

}
