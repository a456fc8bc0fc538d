/*
 * Defines the Convert PDF to JSON node by building one static DefaultNode description and handing
 * it to the DefaultNodeFactory base. The node takes a configuration port in and gives a result
 * table and a configuration port out. Its settings come from ConvertPdfToJsonNodeParameters, and
 * configure and execute are delegated to the shared static methods of HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertpdftojson;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ConvertPdfToJsonNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the HTTP method with its path, text-editor, so a search for either one
     * finds the node.
     */
    private static final DefaultNode NODE //
            = DefaultNode.create() //
            .name("Convert PDF to JSON") //
            .icon("../../node.png") //
            .shortDescription("Convert PDF to Text Editor Format") //
            .fullDescription(
                    "Extracts PDF text, fonts, and metadata into an editable JSON structure for the text editor tool. Input:PDF Output:JSON Type:SISO\n")
            .sinceVersion(5, 7, 0) //
            .ports(//
                    portBuilder -> portBuilder //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)) //
            .model(modelBuilder -> modelBuilder //
                    .parametersClass(ConvertPdfToJsonNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure)//
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{
                    "convertPdfToJson",
                    "POST /api/v1/convert/pdf/text-editor"
            });

    /**
     * The no-argument constructor passes the shared NODE description to the base class.
     */
    public ConvertPdfToJsonNodeFactory() {
        super(NODE);
    }

}
