/*
 * Registers the KNIME node that fetches serial title metadata by ISSN, taking one configuration
 * input and producing a result table plus a passthrough configuration output. Settings come from
 * SerialTitleByIssnNodeParameters, while configure and execute are delegated to the shared
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.library.scopus.operation.serialtitlebyissn;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of SerialTitleByIssn node.
 */
public final class SerialTitleByIssnNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in the order configuration input, result table, configuration output.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Serial Title by Issn")
        .icon("../../node.png")
        .shortDescription("Retrieve serial title metadata by ISSN\n")
        .fullDescription("Retrieve serial title metadata by ISSN\n")
        .sinceVersion(5, 12, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(m -> m
            .parametersClass(SerialTitleByIssnNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("serialTitleByIssn", "GET /serial/title/issn/{issn}")
        ;

    /**
     * Default constructor.
     */
    public SerialTitleByIssnNodeFactory() {
        // Hands the prebuilt description to DefaultNodeFactory, so constructing a factory does no
        // further setup.
        super(NODE);
    }
}
