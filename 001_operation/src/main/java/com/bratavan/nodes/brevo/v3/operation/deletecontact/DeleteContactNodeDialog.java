/*
 * Presents a single "Options" tab where the user enters a contact identifier and picks a result
 * format, and moves those values between the Swing widgets and a DeleteContactNodeSettings
 * instance. The form uses a three-column GridBagLayout with a label, an empty spacer and the input
 * on each row. When KNIME loads settings, they are read into the settings object first and then
 * copied into the widgets. When it saves, the widget values are copied into that object, checked,
 * and only then written out.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecontact;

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

/**
 * <code>NodeDialog</code> for the "DeleteContact" Node.
 * Delete a contact.
 */
class DeleteContactNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings that sits between the widgets and KNIME's settings store. It is
     * separate from the instance the node model holds.
     */
    private final DeleteContactNodeSettings nodeSettings = new DeleteContactNodeSettings();

    private JTextField identifier;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring DeleteContact node dialog.
     */
    DeleteContactNodeDialog() {
        super();

        // The panel is built in the constructor so the identifier and resultFormat fields are
        // assigned before loadSettingsFrom or saveSettingsTo can use them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Each row fills gridx 0, 1 and 2 in turn, and then gridy advances and gridx goes back to
        // 0 for the next row.
        c.gridy = 0;
        c.gridx = 0;

        // Labels get no extra width and sit right-aligned against the spacer column.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton identifierLabel = new LabelButton("Identifier:");
        panel.add(identifierLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        c.gridx++;

        // Only the input column has weightx 1, so it takes all extra horizontal space when the
        // dialog is widened.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        identifier = new JTextField(30);
        panel.add(identifier, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;

        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the same MAPPERS objects that getResponseMapper searches, so selecting
        // the returned mapper later matches one of these entries.
        resultFormat = new JComboBox<ResponseMapper>(DeleteContactNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.identifier(identifier.getText());
        // Only the chosen mapper's identifier string is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format raises
        // InvalidSettingsException and nothing is saved. The identifier is not checked.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        identifier.setText(nodeSettings.identifier());
        // getResponseMapper throws if the stored result format matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
