/*
 * Registers a node that sends a PUT request to the admin developer-key limits path. One static
 * node definition holds the node's name, ports, parameter class and search keywords, and the
 * factory hands that definition to its superclass. Configure and execute are delegated to
 * HttpRequestNodeModel, which works from the settings in
 * AdminSetDeveloperKeyUsageLimitsNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.adminsetdeveloperkeyusagelimits;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AdminSetDeveloperKeyUsageLimitsNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The Configuration
     * Output port reuses the input port's type, so nodes of this family can be chained through it.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Admin Set Developer Key Usage Limits")
        .icon("../../node.png")
        .shortDescription("Set developer key usage limits as an admin")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    """
                    Configuration data (this is the same as the input port; \
                    it is provided as passthrough for sequentially chaining \
                    nodes to declutter your workflow connections).""",
                    ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(AdminSetDeveloperKeyUsageLimitsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("adminSetDeveloperKeyUsageLimits",
            "PUT /v2/admin/developer-keys/limits");

    /**
     * Only forwards the shared definition; the factory keeps no state of its own.
     */
    public AdminSetDeveloperKeyUsageLimitsNodeFactory() {
        super(NODE);
    }
}
