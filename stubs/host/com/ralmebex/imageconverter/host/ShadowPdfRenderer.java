/* Host stand-in: Robolectric has no pdfium, so this shadow of android.graphics.pdf.PdfRenderer reads the document with PDFBox. */
package com.ralmebex.imageconverter.host;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** PdfRenderer backed by PDFBox (the real one needs libcore fd ownership and pdfium). */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  PDDocument document;
  private ParcelFileDescriptor input; // PdfRenderer owns the descriptor and closes it in close()

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    this.input = input;
    // do not close this stream here: that would close the descriptor PdfRenderer now owns
    FileInputStream in = new FileInputStream(input.getFileDescriptor());
    document = Loader.loadPDF(in.readAllBytes());
  }

  @Implementation
  protected int getPageCount() {
    return document.getNumberOfPages();
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    if (index < 0 || index >= document.getNumberOfPages()) throw new IllegalArgumentException("Invalid page index");
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
        ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
  }

  @Implementation
  protected void close() {
    try {
      if (document != null) document.close();
      if (input != null) input.close();
    } catch (IOException ignored) {
    }
    document = null;
    input = null;
  }
}
