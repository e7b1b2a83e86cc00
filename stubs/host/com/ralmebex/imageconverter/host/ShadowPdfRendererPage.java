/* Host stand-in: the shadow of PdfRenderer.Page, which renders the page with PDFBox into the Bitmap. */
package com.ralmebex.imageconverter.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** PdfRenderer.Page rendered with PDFBox into the destination Bitmap. */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
  private PdfRenderer renderer;
  private int index;

  @Implementation
  protected void __constructor__(PdfRenderer outer, int index) {
    this.renderer = outer;
    this.index = index;
  }

  private ShadowPdfRenderer doc() { return Shadow.extract(renderer); }

  private PDRectangle box() { return doc().document.getPage(index).getCropBox(); }

  @Implementation protected int getIndex() { return index; }
  @Implementation protected int getWidth() { return Math.round(box().getWidth()); }   // points, like pdfium
  @Implementation protected int getHeight() { return Math.round(box().getHeight()); }

  @Implementation
  protected void render(Bitmap dest, Rect destClip, Matrix transform, int renderMode) {
    int w = dest.getWidth(), h = dest.getHeight();
    int[] px = new int[w * h];
    dest.getPixels(px, 0, w, 0, 0, w, h);
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    img.setRGB(0, 0, w, h, px, 0, w); // draw on top of what the caller put in the bitmap
    Graphics2D g = img.createGraphics();
    g.setBackground(java.awt.Color.WHITE); // PDFBox clears the page area with the background colour
    if (destClip != null) g.setClip(destClip.left, destClip.top, destClip.width(), destClip.height());
    if (transform != null) {
      float[] m = new float[9];
      transform.getValues(m);
      g.transform(new AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]));
    } else {
      Rect r = destClip != null ? destClip : new Rect(0, 0, w, h);
      g.translate(r.left, r.top);
      g.scale(r.width() / box().getWidth(), r.height() / box().getHeight());
    }
    try {
      new PDFRenderer(doc().document).renderPageToGraphics(index, g);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } finally {
      g.dispose();
    }
    img.getRGB(0, 0, w, h, px, 0, w);
    dest.setPixels(px, 0, w, 0, 0, w, h);
  }

  @Implementation protected void close() {}
}
