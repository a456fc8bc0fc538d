/*
 * Defines a KNIME node that asks for the status of a document translation and emits the response
 * as a table. The node definition hands configure and execute to the shared HTTP request model,
 * and GetDocumentStatusNodeParameters decides what request is sent. The configuration object on
 * the input port is passed on unchanged at the second output so several request nodes can be
 * chained.
 */
package com.bratavan.nodes.deepl.v2.operation.getdocumentstatus;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node Factory.
 */
public final class GetDocumentStatusNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so all nodes created
     * from this factory use the same definition and the same settings class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Document Status")
        .icon("../../node.png")
        .shortDescription("Check Document Status")
        .fullDescription("\t\t\tRetrieve the current status of a document translation process.\nIf the translation is still in progress, the estimated time remaining is also included in the response.\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetDocumentStatusNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeType.Other)
        .keywords("getDocumentStatus", "POST /v2/document/{document_id}");

    /**
     * Constructor.
     */
    public GetDocumentStatusNodeFactory() {
        super(NODE);
    }

}
