/*
 * Describes the Get PDF Info node through one static DefaultNode: a configuration input port, a
 * result table, and a passthrough configuration output for chaining. Settings come from
 * GetPdfInfoNodeParameters, and configure and execute are both delegated to HttpRequestNodeModel.
 * The keywords carry both the operation name and its endpoint, POST
 * /api/v1/security/get-info-on-pdf, as search terms.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpdfinfo;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetPdfInfoNodeFactory extends DefaultNodeFactory {
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get PDF Info")
        .icon("../../node.png")
        .shortDescription("Summary here")
        .fullDescription("desc. Input:PDF Output:JSON Type:SISO\n")
        .sinceVersion(5, 7, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetPdfInfoNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("getPdfInfo", "POST /api/v1/security/get-info-on-pdf");

    /**
     * Passes the shared static description up, so all instances describe the same node.
     */
    public GetPdfInfoNodeFactory() {
        super(NODE);
    }
}
