/*
 * Registers a KNIME node that sends a PATCH request to the law-books endpoint for one book id. The
 * single DefaultNode description is built once in a static field and declares the ports, the
 * parameters class and the model callbacks. The no-arg constructor hands that description to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookspartialupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for the KNIME node registration.
 */
public final class LawBooksPartialUpdateNodeFactory extends DefaultNodeFactory {

    /**
     * Built at class load and shared by every factory instance. The configuration object comes in
     * on the input port and goes out unchanged on the second output, so request nodes can be
     * chained. The request is described by LawBooksPartialUpdateNodeParameters and run by
     * HttpRequestNodeModel's static configure and execute. The first keyword is the same operation
     * id the parameters class uses to look up extension response mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Law Books Partial Update")
            .icon("../../node.png")
            .shortDescription("ViewSet for law books (e.g. BGB, StGB, GG).")
            .fullDescription("""
                    			Lists, retrieves, creates, and updates law books. Each book can have
                    multiple revisions identified by <tt>revision_date</tt>; the most recent is
                    marked <tt>latest=True</tt>. Filter by <tt>slug</tt>, <tt>code</tt>, <tt>latest</tt>, or <tt>revision_date</tt>.
                    Write operations require authentication.
                    """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model //
                    .parametersClass(LawBooksPartialUpdateNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("api_law_books_partial_update", "PATCH /api/law_books/{id}/"); //

    /**
     * Passes the shared NODE description to the superclass; the factory keeps no state of its own.
     */
    public LawBooksPartialUpdateNodeFactory() {
        super(NODE);
    }

}
