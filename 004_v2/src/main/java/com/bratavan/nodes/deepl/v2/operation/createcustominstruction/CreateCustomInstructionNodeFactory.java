/*
 * Registers a node that POSTs a new custom instruction to a style rule list under /v3/style_rules.
 * One static node definition holds the node's name, ports, parameter class and keywords, and the
 * factory passes it to its superclass. Configure and execute go to HttpRequestNodeModel, driven by
 * CreateCustomInstructionNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.createcustominstruction;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateCustomInstructionNodeFactory extends DefaultNodeFactory {
    /**
     * Created once at class load and shared by every factory instance. The configuration output
     * port reuses the input port type, so calls can be chained.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Custom Instruction")
        .icon("../../node.png")
        .shortDescription("Create a custom instruction")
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
        .model(model -> model.parametersClass(CreateCustomInstructionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("createCustomInstruction",
            "POST /v3/style_rules/{style_id}/custom_instructions");

    /**
     * Only forwards the shared definition; the factory keeps no state of its own.
     */
    public CreateCustomInstructionNodeFactory() {
        super(NODE);
    }
}
