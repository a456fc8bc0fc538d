/*
 * Declares a KNIME node that sends a PDF to an OCR endpoint and returns the response as a table.
 * It builds one static definition with three ports: a configuration input, a result table, and a
 * configuration output of the input's port type, so that nodes can be chained. The OCR options and
 * the request itself come from ProcessPdfWithOCRNodeParameters. The configure and execute steps
 * are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdfwithocr;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "Process PDF With OCR" node.
 */
public final class ProcessPdfWithOCRNodeFactory extends DefaultNodeFactory {
    /**
     * Created once and shared by all instances. The port order fixes the port indices on the node,
     * and the keywords carry the operation name, method and path so that searching for the
     * endpoint finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Process PDF With OCR")
            .icon("../../node.png")
            .shortDescription("Process a PDF file with OCR")
            .fullDescription("This endpoint processes a PDF file using OCR (Optical Character Recognition). Users can specify languages, sidecar, deskew, clean, cleanFinal, ocrType, ocrRenderType, and removeImagesAfter options. Uses OCRmyPDF if available, falls back to Tesseract. Input:PDF Output:PDF Type:SI-Conditional\n")
            .sinceVersion(5, 7, 0)
            .ports(ports ->
                    ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort(
                                    "Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE
                            )
            )
            .model(model ->
                    model
                            .parametersClass(ProcessPdfWithOCRNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute)
            ).nodeType(NodeType.Other)
            .keywords("processPdfWithOCR", "POST /api/v1/misc/ocr-pdf");

    /**
     * Default constructor will be used by KNIME to create the node factory.
     */
    public ProcessPdfWithOCRNodeFactory() {
        // Passes the shared definition to DefaultNodeFactory. The constructor must stay public and
        // without arguments so KNIME can create the factory.
        super(NODE);
    }
}
