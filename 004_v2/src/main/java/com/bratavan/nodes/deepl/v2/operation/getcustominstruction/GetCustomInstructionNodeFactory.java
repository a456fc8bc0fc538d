/*
 * Registers the Get Custom Instruction node through one static node definition passed to the
 * framework base class. It declares a configuration input, a result table and a configuration
 * passthrough output, takes its settings from GetCustomInstructionNodeParameters and runs
 * configure and execute through the shared HttpRequestNodeModel handlers.
 */
package com.bratavan.nodes.deepl.v2.operation.getcustominstruction;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCustomInstructionNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The keywords list the getCustomInstruction operation id and its
     * GET path under /v3.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Get Custom Instruction")
        .icon("../../node.png")
        .shortDescription("Retrieve a custom instruction")
        .fullDescription("""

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
                .parametersClass(GetCustomInstructionNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("getCustomInstruction", "GET /v3/style_rules/{style_id}/custom_instructions/{instruction_id}");

    /**
     * Every instance reuses the same static definition.
     */
    public GetCustomInstructionNodeFactory() {
        super(NODE);
    }

}
