/*
 * Provides the settings dialog for the batch order status node, with a single Options tab holding
 * a JSON body editor and a result format picker. Values move between the widgets and a private
 * CreateBatchOrderNodeSettings instance, which handles the storage keys and validation.
 */
package com.bratavan.nodes.brevo.v3.operation.createbatchorder;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateBatchOrderNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, used only to convert between widget values and the
     * NodeSettings objects. It is never shared with the node model.
     */
    private final CreateBatchOrderNodeSettings nodeSettings = new CreateBatchOrderNodeSettings();
    /**
     * The scroll pane is stored rather than the text area, so reads and writes go through
     * getTextArea().
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built once here, so the body and resultFormat fields are already set before any
     * load or save call.
     */
    CreateBatchOrderNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out rows in three columns: a right-aligned label, an empty spacer label, and a control
     * that stretches horizontally.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each cell must reset gridx, weightx,
        // fill and anchor before adding.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label that fills the middle column, keeping the control in column 2 for every row.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // A weight of 1 on this column alone gives all extra width to the editor, while the label
        // columns keep their preferred width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(bodyTextArea);
        // Preferred size of 400x300 gives the JSON editor a usable starting area inside the grid.
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A JComboBox built from a non-empty array selects the first entry, so there is a selected
        // mapper even before any settings are loaded.
        this.resultFormat = new JComboBox<>(CreateBatchOrderNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Nothing to do here
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(this.body.getTextArea().getText());
        // Only the mapper's identifier is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea().setText(nodeSettings.body());
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
