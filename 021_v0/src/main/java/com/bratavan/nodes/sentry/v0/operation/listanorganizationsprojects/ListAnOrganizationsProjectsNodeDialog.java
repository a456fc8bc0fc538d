/*
 * Builds the Swing options tab for the organization projects request node and copies its values to
 * and from a settings object. The constructor adds the panel from createOptionsPanel as a tab with
 * three rows. loadSettingsFrom and saveSettingsTo copy values between the widgets and
 * nodeSettings, which in turn reads or writes the framework's settings store. updateComponents
 * keeps the cursor field enabled only while its checkbox is ticked.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsprojects;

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

class ListAnOrganizationsProjectsNodeDialog extends NodeDialogPane {

    /**
     * A dialog-local copy used to convert between widget values and stored settings; the node
     * model keeps its own separate instance.
     */
    private final ListAnOrganizationsProjectsNodeSettings nodeSettings = new ListAnOrganizationsProjectsNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField cursor;
    private JCheckBox cursorEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsProjectsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell. Column 0 holds the right-aligned label,
        // column 1 holds a checkbox or an empty placeholder label so the columns line up, and
        // column 2 holds the input, the only cell given weightx 1 so it stretches horizontally.
        // After each row, gridy advances and the other constraint fields are reset.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        cursorEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected does not fire action events, so
        // updateComponents must be called here, or the cursor field's enabled state would lag
        // behind the checkbox.
        cursorLabel.addActionListener(e -> {
            cursorEnabled.setSelected(!cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(cursorEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cursor = new JTextField(30);
        panel.add(cursor, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the mapper objects themselves, displayed by a custom renderer. On save,
        // the selected item is cast back to ResponseMapper and stored by its identifier.
        resultFormat = new JComboBox<>(ListAnOrganizationsProjectsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        cursor.setEnabled(cursorEnabled.isSelected());
    }

    /**
     * Validation runs before writing, so an invalid state throws and the store is left untouched.
     * The cursor text is copied even while disabled, so it is still there when the dialog reopens.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills the widgets from the loaded settings and maps the stored format back to a mapper
     * object for selection. updateComponents runs last so the cursor field's enabled state matches
     * the restored checkbox.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
