/*
 * Builds the node's configuration dialog as a single Options tab with a JSON body editor and a
 * result format dropdown. The dialog owns its own CreateEventNodeSettings instance as a staging
 * area. Loading fills that instance from the stored settings and then copies its values into the
 * widgets. Saving copies the widgets back into it, validates it and writes it out. The dropdown
 * lists the same MAPPERS array that the settings search when resolving the stored format
 * identifier.
 */
package com.bratavan.nodes.brevo.v3.operation.createevent;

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

class CreateEventNodeDialog extends NodeDialogPane {

	/**
	 * Separate from the model's settings object; the two only exchange values through saved
	 * NodeSettings.
	 */
	private final CreateEventNodeSettings nodeSettings = new CreateEventNodeSettings();

    /**
     * Scroll pane wrapping the JSON editor; the text itself is reached through getTextArea().
     */
    private RTextScrollPane body;
    /**
     * Holds ResponseMapper objects rather than identifiers, so saving must convert the selection
     * to its identifier.
     */
    private javax.swing.JComboBox<ResponseMapper> resultFormat;

    CreateEventNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays rows out in three grid columns: a right-aligned label, an empty spacer label, and a
     * field that takes all extra width. Each row increases gridy and resets gridx to 0.
     */
    private Component createOptionsPanel() {
        // label + component pairs
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so values set for one cell carry over
        // to the next; that is why weightx, fill and anchor are set again for each cell.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;

        // --- body ---

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty spacer label keeps the field in column 2, so fields in all rows line up.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Weight 1.0 gives the field column all horizontal slack, while labels at 0.0 keep their
        // natural width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Editor with JSON highlighting and code folding, so nested event payloads can be
        // collapsed.
        final RSyntaxTextArea bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(bodyArea);
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);
        c.gridy++;

        // --- result format ---

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Options are exactly the MAPPERS entries, in array order.
        this.resultFormat = new JComboBox<>(CreateEventNodeSettings.MAPPERS);
        // Renderer decides how each mapper object is shown in the list.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are copied into the settings object first, so validation checks what the
        // user actually entered.
        this.nodeSettings.body(this.body.getTextArea().getText());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // An InvalidSettingsException here propagates, and the dialog's values are not applied.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
                throws NotConfigurableException {
        // Stored values are read before the widgets are filled; missing keys take the defaults
        // from loadSettingsFrom.
        this.nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea().setText(this.nodeSettings.body());
        // Selects the mapper object whose identifier matches the stored format string.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        this.updateComponents();
    }

}
