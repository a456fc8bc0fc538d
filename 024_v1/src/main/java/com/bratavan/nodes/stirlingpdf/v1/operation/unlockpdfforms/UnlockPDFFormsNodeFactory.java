/*
 * Declares a node that calls the unlock-pdf-forms endpoint. Request details come from
 * UnlockPDFFormsNodeParameters, and configure and execute are delegated to HttpRequestNodeModel.
 * The constructor hands the single static NODE description to the superclass, so every factory
 * instance shares it.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.unlockpdfforms;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;
import org.knime.node.RequirePorts;

/**
 * This is the node factory for <b>Unlock PDF Forms</b>.<br>
 * Unlock PDF Forms
 */
public final class UnlockPDFFormsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load. The endpoint method and path are listed as keywords, so searching
     * for the API route finds this node.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Unlock PDF Forms").icon("../../node.png")
            .shortDescription("Remove read-only property from form fields")
            .fullDescription(
                    "Removing read-only property from form fields making them fillable" //
                            + "Input:PDF, Output:PDF. Type:SISO\n")
            .sinceVersion(5, 7, 0)
            .ports(UnlockPDFFormsNodeFactory::addPorts)
            .model(model -> model
                .parametersClass(UnlockPDFFormsNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("unlockPDFForms", "POST /api/v1/misc/unlock-pdf-forms");

    /**
     * Declared in order: the configuration port is input 0, the result table is output 0 and the
     * configuration passthrough is output 1.
     */
    @SuppressWarnings("restriction")
    private static void addPorts(final RequirePorts ports) {

        ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough "
                        + "for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);

    }

    /** Instantiates a new {@link UnlockPDFFormsNodeFactory}. */

    public UnlockPDFFormsNodeFactory() {
        // Passes the shared description up; the factory holds no state of its own.
        super(NODE);
    }
}
