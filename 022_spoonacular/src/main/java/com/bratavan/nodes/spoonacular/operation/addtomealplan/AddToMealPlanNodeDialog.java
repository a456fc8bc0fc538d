/*
 * Builds the node's configuration tab: text fields for username and hash, a JSON editor for the
 * request body, and a combo box of response mappers. It copies values between these widgets and a
 * private AddToMealPlanNodeSettings. loadSettingsFrom fills the settings object from the stored
 * settings and then pushes each value into its widget. saveSettingsTo runs the other way: it reads
 * every widget into the settings object, validates it, and only then writes it out. That settings
 * object is the only state the two directions share.
 */
package com.bratavan.nodes.spoonacular.operation.addtomealplan;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "AddToMealPlan" Node.
 * 
 *
 * This node dialog derives from {@link NodeDialogPane} and allows users to configure the node.
 *
 */
class AddToMealPlanNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings that both load and save go through; after a failed save it
     * still holds the rejected widget values until the next load.
     */
    private final AddToMealPlanNodeSettings nodeSettings = new AddToMealPlanNodeSettings();

    private JTextField username;
    private JTextField hash;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node.
     */
    AddToMealPlanNodeDialog() {
        super();
        // createOptionsPanel assigns the widget fields, so they are non-null before any load or
        // save method runs on this instance.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values left from the previous cell would carry over.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton usernameLabel = new LabelButton("Username:");
        panel.add(usernameLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so every row's input lands in column 2 and the
        // rows line up.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        // Only the input column takes extra width (weightx 1) and stretches horizontally, while
        // the label column keeps its preferred size.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        username = new JTextField(30);
        panel.add(username, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton hashLabel = new LabelButton("Hash:");
        panel.add(hashLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        hash = new JTextField(30);
        panel.add(hash, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // A preferred size of 400 by 300 gives the editor room; with fill HORIZONTAL only its
        // width follows the panel.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;

        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared MAPPERS array, so getResponseMapper returns one of these same
        // instances and setSelectedItem can match it on load.
        resultFormat = new JComboBox<>(AddToMealPlanNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values go into nodeSettings before validation, so validateSettings checks exactly what
        // the user entered.
        nodeSettings.username(username.getText());
        nodeSettings.hash(hash.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored; getResponseMapper maps it back to a
        // mapper when loading.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // An InvalidSettingsException here aborts the save before anything reaches settings. An
        // empty username, hash or body, or a body failing the schema, is therefore not persisted
        // from the dialog.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        username.setText(nodeSettings.username());
        hash.setText(nodeSettings.hash());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // mapper in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
