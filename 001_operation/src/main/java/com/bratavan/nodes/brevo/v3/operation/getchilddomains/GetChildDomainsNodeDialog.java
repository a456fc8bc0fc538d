package com.bratavan.nodes.brevo.v3.operation.getchilddomains;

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
 * <code>NodeDialog</code> for the "GetChildDomains" node.
 *
 */
class GetChildDomainsNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side copy of the settings, separate from the model's instance; filled on load and
     * written back on save.
     */
    private final GetChildDomainsNodeSettings nodeSettings;

    private JTextField childIdentifier;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The options panel is built once here; loadSettingsFrom only fills its fields.
     */
    GetChildDomainsNodeDialog() {
        super();
        this.nodeSettings = new GetChildDomainsNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Creates the panel for the basic node configuration.
     * 
     * @return A Component containing the options panel.
     */
    private Component createOptionsPanel() {
        final JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Labels sit in column 0, right-aligned so they end flush against the field column.
        c.anchor = GridBagConstraints.EAST;

        final LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
        p.add(childIdentifierLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // This empty label fills column 1 in every row, so each input lands in column 2 and the
        // rows line up.
        p.add(new JLabel(""), c); // Spacer
        c.gridx++;
        // Only the input column gets weight, so extra width goes to the fields and not the labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.childIdentifier = new JTextField(30);
        p.add(this.childIdentifier, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        p.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c); // Spacer
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the same MAPPERS instances the settings resolve against, so
        // setSelectedItem on load finds a matching entry.
        this.resultFormat = new JComboBox<>(GetChildDomainsNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(this.resultFormat, c);
        c.gridy++;
        
        
        return p;
    }

    /**
     * Called when new settings should be loaded into the dialog. Do all necessary
     * updates to your UI components.
     * 
     * @param settings The settings that should be shown in the dialog.
     * @param specs    Contains the available data input tables and the optional
     *                 input ports.
     * @throws NotConfigurableException Thrown if dialog can't be displayed for some
     *                                  reason.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.childIdentifier.setText(this.nodeSettings.childIdentifier());
        // getResponseMapper throws NoSuchElementException if the stored format matches no entry in
        // MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        updateComponents();
    }

    /**
     * Called when the current UI shall be stored in a <code>NodeSettings</code>
     * object. Usually, UI components are disabled when this method gets called. You
     * have to do all necessary validation of the current UI state and throw an
     * <code>InvalidSettingsException</code> if there are any problems.
     * 
     * @param settings The settings where UI state should be stored in.
     * @throws InvalidSettingsException Thrown if UI contains invalid values.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.childIdentifier(this.childIdentifier.getText());
        // Only the mapper's identifier is stored, not the mapper object.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty Child Identifier raises
        // InvalidSettingsException and nothing is saved.
        this.nodeSettings.validateSettings();

        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Called when the dialog is opened or closed to update activation and content
     * of all components.
     */
    private void updateComponents() {

    }

}
