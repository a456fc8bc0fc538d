/*
 * Builds the node's settings dialog, with one Options tab of three rows: a required organization
 * id or slug, a visibility value switched on or off by a checkbox, and a result-format combo box
 * listing the settings class's mappers. On save, the widget values are copied into a private
 * settings object, validated, and then written out. On load, the same object is filled from the
 * stored settings and its values are pushed back into the widgets. updateComponents must run after
 * every load and every checkbox toggle so the visibility field is editable only while its checkbox
 * is ticked.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsenvironments;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class ListAnOrganizationsEnvironmentsNodeDialog extends NodeDialogPane {

    /**
     * This one instance carries values in both directions, so after any save or load it holds the
     * last values exchanged with the framework.
     */
    private final ListAnOrganizationsEnvironmentsNodeSettings nodeSettings = new ListAnOrganizationsEnvironmentsNodeSettings();

    @SuppressWarnings("hiding")
    private JTextField organizationIdOrSlug;

    private JTextField visibility;

    /**
     * Decides whether the visibility value is sent at all; the text field keeps its text even
     * while unticked, and that text is still saved.
     */
    private JCheckBox visibilityEnabled;

    @SuppressWarnings({"rawtypes", "hiding"})
    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsEnvironmentsNodeDialog() {
        // Options tab
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three columns: an east-anchored label, then a checkbox or an empty placeholder,
     * then a stretched input. The single constraints object is mutated in place, so each row must
     * reset gridx, weightx, fill and anchor before adding, or it inherits the previous row's
     * values.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // row 1: Organization Id or Slug (required)
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel
                = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so required rows line up with the optional
        // visibility row.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        
        // row 2: Visibility (optional)
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton visibilityLabel
                = new LabelButton("Visibility:");
        panel.add(visibilityLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        visibilityEnabled = new JCheckBox();
        visibilityEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire the checkbox's action
        // listeners, so updateComponents has to be called here explicitly.
        visibilityLabel.addActionListener(e -> {
            visibilityEnabled.setSelected(!visibilityEnabled.isSelected());
            updateComponents();
        });
        panel.add(visibilityEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        visibility = new JTextField(30);
        panel.add(visibility, c);
        
        // row 3: Result Format (required)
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
        // The combo holds the very mapper instances from the settings class, so loading can select
        // the object returned by getResponseMapper directly.
        resultFormat = new JComboBox<>(ListAnOrganizationsEnvironmentsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        // row 4: spacer
        c.gridy++;

        return panel;
    }

    /**
     * Keeps the text field's enabled state in step with the checkbox, for example disabled right
     * after loading a configuration with visibility off.
     */
    private void updateComponents() {
        visibility.setEnabled(visibilityEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.visibility(visibility.getText());
        nodeSettings.visibilityEnabled(visibilityEnabled.isSelected());
        // The combo stores mapper objects, so only the identifier string is persisted.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem())
                .identifier());
        // Validation runs before writing, so a blank organization id or slug raises
        // InvalidSettingsException and the dialog's values are not saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void
            loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
                    throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        visibility.setText(nodeSettings.visibility());
        visibilityEnabled.setSelected(nodeSettings.visibilityEnabled());
        // If the stored format identifier matches no mapper, getResponseMapper throws
        // NoSuchElementException instead of leaving the combo unselected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
