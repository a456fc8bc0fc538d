/*
 * Builds the node's settings dialog, a single "Options" tab with four text fields and a
 * result-format combo box, and copies values between those widgets and a private settings object.
 * saveSettingsTo reads every widget into that object, validates it and then writes it out.
 * loadSettingsFrom runs the reverse path and refreshes the widgets. The widgets are created by
 * createOptionsPanel from the constructor, so both transfer methods depend on the constructor
 * having run. Each row uses the same three-column grid: a right-aligned label, an empty spacer
 * label, and a field that takes all extra width.
 */
package com.bratavan.nodes.spoonacular.operation.clearmealplanday;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
 * <code>NodeDialog</code> for the "ClearMealPlanDay" Node.
 */
class ClearMealPlanDayNodeDialog extends NodeDialogPane {

    /**
     * The dialog owns its own settings instance, separate from the model's, so values reach the
     * model only through the NodeSettings the framework passes between them.
     */
    private final ClearMealPlanDayNodeSettings nodeSettings =
                new ClearMealPlanDayNodeSettings();


    private JTextField username;


    private JTextField date;


    private JTextField hash;

    private JTextField body;

    /**
     * The items are the MAPPERS objects themselves, so selection works by mapper object while the
     * settings store only the mapper's identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane.
     */
    ClearMealPlanDayNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every cell, so each cell sets weightx, fill and
     * anchor again; otherwise the previous cell's values would carry over. Each row starts by
     * setting gridx back to 0 after gridy has moved down.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        // With weightx 0 the label keeps its preferred width, and the field column with weightx 1
        // receives all extra space when the dialog is resized.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so every row has the same three columns.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        username = new JTextField(30);
        panel.add(username, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton dateLabel = new LabelButton("Date:");
        panel.add(dateLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        date = new JTextField(30);
        panel.add(date, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        hash = new JTextField(30);
        panel.add(hash, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        panel.add(body, c);

        // This row repeats the label, spacer and field pattern, but with a combo box in the field
        // column.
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
        // The choices come straight from the settings class, so the combo offers exactly the
        // mappers that getResponseMapper can resolve.
        resultFormat = new JComboBox<>(ClearMealPlanDayNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Called at the end of loadSettingsFrom as a hook to refresh widget state after a load; it
     * currently has no body.
     */
    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
                throws InvalidSettingsException {
                    nodeSettings.username(username.getText());
                    nodeSettings.date(date.getText());
                    nodeSettings.hash(hash.getText());
                    nodeSettings.body(body.getText());
                    // The identifier string of the selected mapper is stored, and the settings
                    // later match it back against MAPPERS.
                    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
                    // Validation runs before anything is written, so an empty Username, Date, Hash
                    // or Result Format throws InvalidSettingsException and leaves the settings
                    // unchanged.
                    nodeSettings.validateSettings();
                    nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
                final PortObjectSpec[] specs) throws NotConfigurableException {

                    // Keys missing from the stored settings come back as the defaults, which are
                    // null for the four text fields.
                    nodeSettings.loadSettingsFrom(settings);
                    username.setText(nodeSettings.username());
                    date.setText(nodeSettings.date());
                    hash.setText(nodeSettings.hash());
                    body.setText(nodeSettings.body());
                    // The mapper is found by identifier; if the stored identifier matches no
                    // mapper, getResponseMapper throws NoSuchElementException and the load fails.
                    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
