/*
 * Holds a colour theme read from JSON by Gson. Each field is marked @Expose and bound by
 * @SerializedName to a lowercase key, so a Gson instance set to exclude fields without @Expose
 * still reads and writes every one of them. Values are kept as raw strings with no parsing or
 * validation, and a key absent from the JSON leaves its field null.
 */
package pl.mimedex.ibokmobile.model.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeModel {
  @Expose
  @SerializedName("background")
  private String background;

  @Expose
  @SerializedName("texttitle")
  private String texttitle;

  public String getBackground() {
    return background;
  }

  public void setBackground(String background) {
    this.background = background;
  }

  public String getTextTitle() {return texttitle;}

  public void setTextTitle(String texttitle) {this.texttitle = texttitle;}

  /**
   * This pair and getTextOnWhite/setTextOnWhite further down read and write the same textonwhite
   * field, so a change made through either pair is seen by the other.
   */
  public String getTextonwhite() { return textonwhite;}

  public void setTextonwhite(String textonwhite) { this.textonwhite = textonwhite;}

  @Expose
  @SerializedName("textonwhite")
  private String textonwhite;

  @Expose
  @SerializedName("text")
  private String text;

  @Expose
  @SerializedName("text2")
  private String text2;

  @Expose
  @SerializedName("main")
  private String main;

  @SerializedName("backgroundimage")
  @Expose
  private String backgroundImage;

  /**
   * Bound to the JSON key color1, not color, so renaming the Java field leaves the wire name
   * unchanged while editing the annotation changes it.
   */
  @Expose
  @SerializedName("color1")
  private String color;

  @Expose
  @SerializedName("color2")
  private String color2;

  @Expose
  @SerializedName("colorsigninbutton")
  private String colorSignInButton;

  /**
   * Boxed Boolean rather than boolean, so an absent logosigninwhite key stays null instead of
   * false, and callers that unbox it must handle null.
   */
  @Expose
  @SerializedName("logosigninwhite")
  private Boolean logoSignInWhite;

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public String getText2() { return text2; }

  public void setText2(String text2) { this.text2 = text2; }

  public String getTextOnWhite() {
    return textonwhite;
  }

  public void setTextOnWhite(String textonwhite) {
    this.textonwhite = textonwhite;
  }

    public String getMain() { return main;}

    public void setMain(String main) {this.main = main;}

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public String getColor2() {
    return color2;
  }

  public void setColor2(String color2) {
    this.color2 = color2;
  }

  public String getColorSignInButton() {
    return colorSignInButton;
  }

  public void setColorSignInButton(String colorSignInButton) {
    this.colorSignInButton = colorSignInButton;
  }

  public Boolean getLogoSignInWhite() {
    return logoSignInWhite;
  }

  public void setLogoSignInWhite(Boolean logoSignInWhite) {
    this.logoSignInWhite = logoSignInWhite;
  }

  public String getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(String backgroundimage) {
    this.backgroundImage = backgroundimage;
  }
}
