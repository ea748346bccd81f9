/*
 * Maps a JSON object whose "lastreadout" array lists meter readouts into LastReadoutDetailModel
 * objects through Gson. Both classes implement Serializable, so a parsed instance can go through
 * Java serialization as long as the values in its Object-typed fields are serializable too. Fields
 * typed Object keep whatever Gson produces. getReadoutstatus narrows a numeric status to an
 * Integer, and getReadoutStatusEnum turns that into a ReadoutStatusEnum.
 */
package pl.mimedex.ibokmobile.model.readout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable together with its LastReadoutDetailModel list.
 */
public class LastReadoutModel implements Serializable {

    /**
     * Stays null when the key is absent, and nothing substitutes an empty list, so
     * getListLastReadout can return null.
     */
    @SerializedName("lastreadout")
    @Expose
    private List<LastReadoutDetailModel> lastreadout = null;

    /**
     * Returns the held list itself, not a copy, so any change the caller makes shows up in this
     * model.
     */
    public List<LastReadoutDetailModel> getListLastReadout() {
        return lastreadout;
    }

    public void setLastreadout(List<LastReadoutDetailModel> lastreadout) {
        this.lastreadout = lastreadout;
    }

    /**
     * Delegates to each element's toString, so the text lists every field of every readout.
     */
    @Override
    public String toString() {
        return "LastReadoutModel{" +
                "lastreadout=" + lastreadout +
                '}';
    }

    /**
     * One counter's readout record. It is static nested, so Java serialization needs no enclosing
     * LastReadoutModel. The int fields counterid, turned and readoutattachment default to 0 when
     * their keys are absent, so 0 can't be told apart from missing; String fields default to null.
     */
    public static class LastReadoutDetailModel implements Serializable {

        @SerializedName("counterno")
        @Expose
        private String counterno;
        /**
         * Gson's int adapter also accepts a numeric string such as "12" here, but a non-numeric
         * value makes the whole parse fail.
         */
        @SerializedName("counterid")
        @Expose
        private int counterid;
        @SerializedName("rangemax")
        @Expose
        private String rangemax;
        @SerializedName("rangemin")
        @Expose
        private String rangemin;
        @SerializedName("couterdigits")
        @Expose
        private String couterdigits;
        @SerializedName("unit")
        @Expose
        private String unit;
        @SerializedName("flag")
        @Expose
        private String flag;
        @SerializedName("turned")
        @Expose
        private int turned;
        @SerializedName("value")
        @Expose
        private String value;
        @SerializedName("date")
        @Expose
        private String date;
        /**
         * Fields typed Object take Gson's default mapping: a JSON number becomes Double, a string
         * becomes String, an object becomes a map, and null stays null. Callers must check the
         * runtime type before casting.
         */
        @SerializedName("previousreadoutid")
        @Expose
        private Object previousreadoutid;
        @SerializedName("readoutdate")
        @Expose
        private Object readoutdate;
        @SerializedName("readoutvalue")
        @Expose
        private Object readoutvalue;
        @SerializedName("readoutconsumptioncounted")
        @Expose
        private Object readoutconsumptioncounted;
        @SerializedName("readoutconsumption")
        @Expose
        private Object readoutconsumption;
        @SerializedName("readoutcounterid")
        @Expose
        private Object readoutcounterid;
        @SerializedName("readoutcounerno")
        @Expose
        private Object readoutcounerno;
        @SerializedName("readoutstatus")
        @Expose
        private Object readoutstatus;
        @SerializedName("readoutdescclient")
        @Expose
        private String readoutdescclient;
        @SerializedName("readoutdescadmin")
        @Expose
        private String readoutdescadmin;
        @SerializedName("readoutattachment")
        @Expose
        private int readoutattachment;
        @SerializedName("readoutattachmentname")
        @Expose
        private String readoutattachmentname;

        @SerializedName("location")
        @Expose
        private String location;

        public String getCounterno() {
            return counterno;
        }

        public void setCounterno(String counterno) {
            this.counterno = counterno;
        }

        public int getCounterid() {
            return counterid;
        }

        public void setCounterid(int counterid) {
            this.counterid = counterid;
        }

        public String getRangemax() {
            return rangemax;
        }

        public void setRangemax(String rangemax) {
            this.rangemax = rangemax;
        }

        public String getRangemin() {
            return rangemin;
        }

        public void setRangemin(String rangemin) {
            this.rangemin = rangemin;
        }

        public String getCouterdigits() {
            return couterdigits;
        }

        public void setCouterdigits(String couterdigits) {
            this.couterdigits = couterdigits;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public int getTurned() {
            return turned;
        }

        public void setTurned(int turned) {
            this.turned = turned;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Object getPreviousreadoutid() {
            return previousreadoutid;
        }

        public void setPreviousreadoutid(Object previousreadoutid) {
            this.previousreadoutid = previousreadoutid;
        }

        public Object getReadoutdate() {
            return readoutdate;
        }

        public void setReadoutdate(Object readoutdate) {
            this.readoutdate = readoutdate;
        }

        public Object getReadoutvalue() {
            return readoutvalue;
        }

        public void setReadoutvalue(Object readoutvalue) {
            this.readoutvalue = readoutvalue;
        }

        public Object getReadoutconsumptioncounted() {
            return readoutconsumptioncounted;
        }

        public void setReadoutconsumptioncounted(Object readoutconsumptioncounted) {
            this.readoutconsumptioncounted = readoutconsumptioncounted;
        }

        public Object getReadoutconsumption() {
            return readoutconsumption;
        }

        public void setReadoutconsumption(Object readoutconsumption) {
            this.readoutconsumption = readoutconsumption;
        }

        public Object getReadoutcounterid() {
            return readoutcounterid;
        }

        public void setReadoutcounterid(Object readoutcounterid) {
            this.readoutcounterid = readoutcounterid;
        }

        public Object getReadoutcounerno() {
            return readoutcounerno;
        }

        public void setReadoutcounerno(Object readoutcounerno) {
            this.readoutcounerno = readoutcounerno;
        }

        /**
         * Example: JSON 4 arrives as 4.0 and is returned as Integer 4, while 2.7 would be
         * truncated to 2 by intValue. Any other value, such as null or the String "4", is returned
         * as it is.
         */
        public Object getReadoutstatus() {
            // numbers in untyped fields arrive as Double; expose them as Integer
            if (readoutstatus instanceof Double) {
                return ((Double) readoutstatus).intValue();
            }
            return readoutstatus;
        }

        public void setReadoutstatus(Object readoutstatus) {
            this.readoutstatus = readoutstatus;
        }

        public String getReadoutdescclient() {
            return readoutdescclient;
        }

        public void setReadoutdescclient(String readoutdescclient) {
            this.readoutdescclient = readoutdescclient;
        }

        public String getReadoutdescadmin() {
            return readoutdescadmin;
        }

        public void setReadoutdescadmin(String readoutdescadmin) {
            this.readoutdescadmin = readoutdescadmin;
        }

        public int getReadoutattachment() {
            return readoutattachment;
        }

        public void setReadoutattachment(int readoutattachment) {
            this.readoutattachment = readoutattachment;
        }

        public String getReadoutattachmentname() {
            return readoutattachmentname;
        }

        public void setReadoutattachmentname(String readoutattachmentname) {
            this.readoutattachmentname = readoutattachmentname;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * Prints the raw readoutstatus field, so a numeric status shows as a Double such as 4.0
         * rather than the Integer that getReadoutstatus returns.
         */
        @Override
        public String toString() {
            return "LastReadoutDetailModel{" +
                    "counterno='" + counterno + '\'' +
                    ", counterid=" + counterid +
                    ", rangemax='" + rangemax + '\'' +
                    ", rangemin='" + rangemin + '\'' +
                    ", couterdigits='" + couterdigits + '\'' +
                    ", unit='" + unit + '\'' +
                    ", flag='" + flag + '\'' +
                    ", turned=" + turned +
                    ", value='" + value + '\'' +
                    ", date='" + date + '\'' +
                    ", previousreadoutid=" + previousreadoutid +
                    ", readoutdate=" + readoutdate +
                    ", readoutvalue=" + readoutvalue +
                    ", readoutconsumptioncounted=" + readoutconsumptioncounted +
                    ", readoutconsumption=" + readoutconsumption +
                    ", readoutcounterid=" + readoutcounterid +
                    ", readoutcounerno=" + readoutcounerno +
                    ", readoutstatus=" + readoutstatus +
                    ", readoutdescclient='" + readoutdescclient + '\'' +
                    ", readoutdescadmin='" + readoutdescadmin + '\'' +
                    ", readoutattachment=" + readoutattachment +
                    ", readoutattachmentname='" + readoutattachmentname + '\'' +
                    ", location='" + location + '\'' +
                    '}';
        }

        /**
         * A null status gives UNKNOWN through getById, and 3.0 becomes Integer 3 and then
         * REJECTED. Any non-null value that is neither Double nor Integer, such as a String, makes
         * this cast throw ClassCastException.
         */
        public ReadoutStatusEnum getReadoutStatusEnum() {
            return ReadoutStatusEnum.getById((Integer) getReadoutstatus());
        }
    }
}
