/*
 * Declares a KNIME node that fills a PDF form through the form-fill endpoint and returns the
 * result as a table. A single static DefaultNode description sets its name and texts. It has one
 * config input port, a result table, and a config output port that passes the input through. It
 * binds FillFormNodeParameters as its settings class and delegates configure and execute to
 * HttpRequestNodeModel's static methods.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.fillform;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class FillFormNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and reused by every factory instance. The keywords carry the
     * operation name and the POST path that FillFormNodeParameters sends requests to.
     */
    private static final DefaultNode NODE = org.knime.node.DefaultNode.create()
            .name("Fill Form")
            .icon("../../node.png")
            .shortDescription("Fill PDF form fields")
            .fullDescription("Populates the supplied PDF form using values from the provided JSON payload and returns the filled PDF\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(FillFormNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"fillForm", "POST /api/v1/form/fill"});

    /**
     * Hands the shared NODE description to DefaultNodeFactory; no per-instance setup happens.
     */
    public FillFormNodeFactory() {
        super(NODE);
    }
}
