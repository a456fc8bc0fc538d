/*
 * Registers the "Affiliation by Eid" node by building one static DefaultNode description and
 * handing it to the DefaultNodeFactory superclass. The description declares a configuration input
 * port, a result table, and a configuration output that passes the input through. It takes its
 * dialog settings from AffiliationByEidNodeParameters and sends both configure and execute to
 * static methods of HttpRequestNodeModel. The request itself is therefore defined by the
 * parameters class, not here; the keyword "GET /affiliation/eid/{eid}" matches the method and path
 * that class sets.
 */
package com.bratavan.nodes.library.scopus.operation.affiliationbyeid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Affiliation by Eid" node.
 */
// @formatter:off
@SuppressWarnings("restriction")
public final class AffiliationByEidNodeFactory extends DefaultNodeFactory {

    /**
     * The node definition.
     */
    @SuppressWarnings("javadoc")
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Affiliation by Eid") //
            .icon("../../node.png") //
            .shortDescription("Retrieve affiliation profile by EID\n") //
            .fullDescription("Retrieve affiliation profile by EID\n") //
            .sinceVersion(5, 12, 0) //
            .ports(port -> port //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(AffiliationByEidNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("affiliationByEid", "GET /affiliation/eid/{eid}");
    // @formatter:on

    /** Constructor */
    public AffiliationByEidNodeFactory() {
        // Every factory instance passes the same static NODE, so the definition is built once,
        // when the class loads, and is shared by all instances.
        super(NODE);
    }

}
