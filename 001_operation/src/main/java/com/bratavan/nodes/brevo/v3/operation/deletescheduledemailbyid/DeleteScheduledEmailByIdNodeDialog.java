/*
 * Builds the node's one-tab Swing dialog, with a text field for the identifier and a combo box for
 * the result format, and moves values between those widgets and a settings object. On load, stored
 * settings are read into the private settings object and then copied into the widgets. On save,
 * the reverse happens: widget contents are copied in, validated, and only then written out.
 */
package com.bratavan.nodes.brevo.v3.operation.deletescheduledemailbyid;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class DeleteScheduledEmailByIdNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local go-between: it is filled from the widgets on save and from stored settings on
     * load, and is separate from the model's own settings instance.
     */
    private final DeleteScheduledEmailByIdNodeSettings nodeSettings =
        new DeleteScheduledEmailByIdNodeSettings();

    private JTextField identifier;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteScheduledEmailByIdNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before placing its label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton identifierLabel = new LabelButton("Identifier:");
        panel.add(identifierLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label fills the middle column so both rows keep the same three-column layout.
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        identifier = new JTextField(30);
        panel.add(identifier, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers exactly the mappers in MAPPERS, and the renderer set below draws each entry in
        // the list.
        resultFormat = new JComboBox<>(DeleteScheduledEmailByIdNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.identifier(identifier.getText());
        // Stores the mapper's identifier string rather than the mapper object; getResponseMapper
        // later resolves that string back to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty identifier raises InvalidSettingsException
        // and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        identifier.setText(nodeSettings.identifier());
        // Selection goes through getResponseMapper, which throws if the stored result format
        // matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
