/*
 * Registers the Download Document node by building one static node definition and handing it to
 * the framework base class. The definition declares a configuration input port, a result table and
 * a configuration passthrough output. It points configure and execute at the shared
 * HttpRequestNodeModel handlers, which get their settings through DownloadDocumentNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.downloaddocument;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DownloadDocumentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords carry
     * both the operation id and the HTTP method with its path, so a search for either finds the
     * node.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Download Document")
        .icon("../../node.png")
        .shortDescription("Download Translated Document")
        .fullDescription("""
                \t\t\t<p>Once the status of the document translation process is <tt>done</tt>, the result can be downloaded.</p>
                <p>For privacy reasons the translated document is automatically removed from the server once it was downloaded and cannot be downloaded again.</p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; "
                                                   + "it is provided as passthrough for sequentially chaining nodes "
                                                   + "to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
            .model(model -> model
                .parametersClass(DownloadDocumentNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("downloadDocument", "POST /v2/document/{document_id}/result");

    /**
     * Passes the shared definition to the base class, so every instance describes the same node.
     */
    public DownloadDocumentNodeFactory() {
        super(NODE);
    }

}
