/*
 * Maps one invoice detail line from JSON through Gson into eleven string fields under short keys,
 * with no parsing or validation. Two static nested classes build on it. Suma carries net, VAT and
 * gross totals as strings, and Pw ties an address string to a list of Position lines and one Suma.
 * A Pw can therefore hold many Position objects, none of which refers back to it.
 */
package pl.mimedex.ibokmobile.model.invoice.invoice_details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Position {

    @SerializedName("pn")
    @Expose
    private String pn;
    @SerializedName("pk")
    @Expose
    private String pk;
    @SerializedName("pk8")
    @Expose
    private String pk8;
    @SerializedName("pi")
    @Expose
    private String pi;
    @SerializedName("pj")
    @Expose
    private String pj;
    @SerializedName("pc")
    @Expose
    private String pc;
    @SerializedName("pe")
    @Expose
    private String pe;
    @SerializedName("pt")
    @Expose
    private String pt;
    @SerializedName("pv")
    @Expose
    private String pv;
    @SerializedName("pb")
    @Expose
    private String pb;
    /**
     * Plain string under the key "pw"; its type has no link to the nested class Pw below.
     */
    @SerializedName("pw")
    @Expose
    private String pw;

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getPk8() {
        return pk8;
    }

    public void setPk8(String pk8) {
        this.pk8 = pk8;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getPj() {
        return pj;
    }

    public void setPj(String pj) {
        this.pj = pj;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getPe() {
        return pe;
    }

    public void setPe(String pe) {
        this.pe = pe;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getPb() {
        return pb;
    }

    public void setPb(String pb) {
        this.pb = pb;
    }

    /**
     * @return ilosc
     */
    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }


    /**
     * Static, so Gson can build it without an enclosing Position, and package-private, so only
     * code in this package can name the type. The totals are strings, and nothing here checks that
     * net plus VAT equals gross.
     */
    static class Suma {

        @SerializedName("sumanetto")
        @Expose
        private String sumanetto;
        @SerializedName("sumavat")
        @Expose
        private String sumavat;
        @SerializedName("sumabrutto")
        @Expose
        private String sumabrutto;

        public String getSumanetto() {
            return sumanetto;
        }

        public void setSumanetto(String sumanetto) {
            this.sumanetto = sumanetto;
        }

        public String getSumavat() {
            return sumavat;
        }

        public void setSumavat(String sumavat) {
            this.sumavat = sumavat;
        }

        public String getSumabrutto() {
            return sumabrutto;
        }

        public void setSumabrutto(String sumabrutto) {
            this.sumabrutto = sumabrutto;
        }

    }

    /**
     * Package-private like Suma. A missing "poz" key leaves the list null rather than empty, and
     * getPoz returns that same list object, so callers must null-check before iterating. A missing
     * "suma" likewise leaves suma null.
     */
    static class Pw {

        @SerializedName("adres")
        @Expose
        private String adres;
        @SerializedName("poz")
        @Expose
        private List<Position> poz = null;
        @SerializedName("suma")
        @Expose
        private Suma suma;

        public List<Position> getPoz() {
            return poz;
        }

        public void setPoz(List<Position> poz) {
            this.poz = poz;
        }

        public Suma getSuma() {
            return suma;
        }

        public void setSuma(Suma suma) {
            this.suma = suma;
        }

        public String getAdres() {
            return adres;
        }

        public void setAdres(String adres) {
            this.adres = adres;
        }

    }
}
