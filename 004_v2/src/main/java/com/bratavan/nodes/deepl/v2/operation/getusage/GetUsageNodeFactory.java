/*
 * Declares the KNIME node for the usage request. One node description is built once in a static
 * field and handed to the framework base class by the constructor. The description ties three
 * ports to GetUsageNodeParameters and to HttpRequestNodeModel's configure and execute methods, so
 * the HTTP request itself is defined by the parameters class rather than here.
 */
package com.bratavan.nodes.deepl.v2.operation.getusage;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for "Get Usage".
 */
public final class GetUsageNodeFactory extends DefaultNodeFactory {
    /**
     * Port order is what users wire against: a configuration object comes in at input 0, the
     * result table leaves at output 0, and the same configuration type leaves at output 1 so that
     * several such nodes can be chained one after another. The keywords repeat the operation id
     * and the method and path that the parameters class sends.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Usage")
        .icon("../../node.png")
        .shortDescription("Check Usage and Limits")
        .fullDescription("\t\t\t<p>Retrieve usage information within the current billing period together with the corresponding account limits. Usage is returned for:</p>\n" +
            "<ul>\n" +
            "<li>translated characters</li>\n" +
            "<li>translated documents</li>\n" +
            "<li>translated documents, team totals (for team accounts only)</li>\n" +
            "</ul>\n" +
            "<p>Character usage includes both text and document translations, and is measured by the source text length in Unicode code points,\n" +
            "so for example &quot;A&quot;, &quot;\u0394&quot;, &quot;\u3042&quot;, and &quot;\u6df1&quot; are each counted as a single character.</p>\n" +
            "<p>Document usage only includes document translations, and is measured in individual documents.</p>\n" +
            "<p>Depending on the user account type, some usage types will be omitted.\n" +
            "Character usage is only included for developer accounts.\n" +
            "Document usage is only included for non-developer accounts, and team-combined document usage is only included for non-developer team accounts.</p>\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(GetUsageNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("getUsage", "GET /v2/usage");
    
    /**
     * Every instance reuses the one static NODE, so changing the node's ports, texts or model
     * hooks means editing the builder chain above, not this constructor.
     */
    public GetUsageNodeFactory() {
        super(NODE);
    }
}
