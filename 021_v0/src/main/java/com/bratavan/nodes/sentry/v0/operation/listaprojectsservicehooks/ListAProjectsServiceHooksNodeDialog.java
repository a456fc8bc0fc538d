/*
 * Builds the Swing settings dialog for this node and copies values between its input fields and a
 * settings object. It has four rows for organization, project, cursor and result format. Loading
 * fills the fields from the stored settings and then syncs the enabled state of the cursor field.
 * Saving works the other way: it copies the fields into the settings object, validates them and
 * only then writes them out. As a result, an empty required field makes the save throw instead of
 * storing anything.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsservicehooks;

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

class ListAProjectsServiceHooksNodeDialog extends NodeDialogPane {

    /**
     * Staging buffer between the Swing fields and the KNIME settings; every save and every load
     * overwrites all five of its values.
     */
    private final ListAProjectsServiceHooksNodeSettings nodeSettings = new ListAProjectsServiceHooksNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField cursor;
    /**
     * Decides whether the cursor text is used; updateComponents keeps the cursor field's enabled
     * state in step with it.
     */
    private JCheckBox cursorEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListAProjectsServiceHooksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row has three cells: a label at gridx 0 anchored east, a middle cell at gridx 1, and
     * the input at gridx 2, which alone gets the spare width through weightx 1. One constraints
     * object is reused, so each row must reset gridx, weightx, fill and anchor before gridy
     * advances.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that this input lines up with the cursor row, where
        // the checkbox sits in that column.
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
        var projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        // Ticking only enables or disables the cursor field; its text is kept and is still saved
        // either way.
        cursorEnabled.addActionListener( e -> updateComponents());
        // Clicking the label toggles the checkbox as well. setSelected fires no action event, so
        // updateComponents must be called by hand here.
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
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the MAPPERS objects themselves in array order; the renderer supplied by
        // ResponseMapper decides the text that is shown.
        resultFormat = new JComboBox<>(ListAProjectsServiceHooksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Also called after loading, because programmatic selection of the checkbox does not reach its
     * action listener.
     */
    private void updateComponents() {
        cursor.setEnabled(cursorEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        // Only the mapper's identifier is stored; getResponseMapper later resolves it back by
        // matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before the write, so an empty organization or project field throws
        // InvalidSettingsException and nothing reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Absent keys fall back to the defaults of the settings object instead of failing.
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        // getResponseMapper returns an element of the same MAPPERS array the combo was built from,
        // so the selection matches. An identifier that matches no mapper throws
        // NoSuchElementException out of this method.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
