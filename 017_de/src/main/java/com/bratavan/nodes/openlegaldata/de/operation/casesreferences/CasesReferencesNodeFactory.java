/*
 * Registers the 'Cases References' node by building one DefaultNode description and handing it to
 * DefaultNodeFactory. The node takes a configuration port, emits a result table and sends the
 * configuration on through a second output port. CasesReferencesNodeParameters supplies the
 * settings, and HttpRequestNodeModel's configure and execute hooks are wired in as the model
 * steps.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesreferences;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the 'Cases References' operation.
 */
public final class CasesReferencesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords pair the
     * operation id with its GET route, so a search for either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()

        .name("Cases References")
        .icon("../../node.png")
        .shortDescription("")
        .fullDescription("""
            Forward references emitted by this case (laws + cases it cites).
            """)
        .sinceVersion(5, 9, 0)

        .ports(p -> p
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                """
                Configuration data (this is the same as the input port; it is provided as \
                passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE)
        )

        .model(m -> m.parametersClass(CasesReferencesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //

        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_cases_references", "GET /api/cases/{id}/references/");

    /**
     * Takes no arguments, because everything the node needs is already in the static NODE.
     */
    public CasesReferencesNodeFactory() {
        super(NODE);
    }
}
