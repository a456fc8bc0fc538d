/*
 * Declares a KNIME node that posts an EML file to the /api/v1/convert/eml/pdf endpoint and returns
 * the response as a table, with the configuration port passed through unchanged. The static NODE
 * definition names ConvertEmlToPdfNodeParameters as its settings class and hands configure and
 * execute to the shared HttpRequestNodeModel methods, so the request itself is built from those
 * parameters. The factory class only passes NODE to DefaultNodeFactory.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertemltopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({ "restriction", "deprecation" })
public final class ConvertEmlToPdfNodeFactory extends DefaultNodeFactory {

    // Built once when the class loads and shared by every factory instance; the ports are one
    // configuration input, then a result table and a configuration output, and the table
    // description points to the Result Format setting of the parameters class.
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Convert EML to PDF") //
            .icon("../../node.png") //
            .shortDescription("Convert EML to PDF") //
            .fullDescription(
                    "This endpoint converts EML (email) files to PDF format with extensive customization options. Features include font settings, image constraints, display modes, attachment handling, and HTML debug output. Input: EML file, Output: PDF or HTML file. Type: SISO\n") //
            .sinceVersion(5, 7, 0) //
            .ports( //
                ports -> ports //
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                        .addOutputPort("Configuration Output",
                                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                ConfigPortObject.TYPE) //
                ) //
            .model(
                model -> model //
                        .parametersClass(ConvertEmlToPdfNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute) //
                ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("convertEmlToPdf", "POST /api/v1/convert/eml/pdf") //
            ;

    // Public no-argument constructor so the framework can create the factory; it only passes the
    // shared NODE definition.
    public ConvertEmlToPdfNodeFactory() {
        super(NODE);
    }

}
